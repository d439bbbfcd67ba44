/*
 * Pairs a Long timestamp with one text string, compared by value.
 */
package core

data class SleepItem(val timestamp: Long, val text: String)
