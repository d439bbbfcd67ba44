/*
 * A Msg carrying a Long duration; its unit is not set here.
 */
package core

data class SleepTimerSet(val duration: Long) : Msg()
