/*
 * Pairs a text string with an optional Station, which may be null.
 */
package core

data class MetaData(val text: String, val station: Station?)
