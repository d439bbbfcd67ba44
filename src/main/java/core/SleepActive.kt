/*
 * Pairs a Long duration with a Long timestamp; their units are not set here.
 */
package core

data class SleepActive(val duration: Long, val timestamp: Long)
