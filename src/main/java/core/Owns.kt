/*
 * Wraps a list of Station values; equality compares the lists in order.
 */
package core

data class Owns(val stations: List<Station>)
