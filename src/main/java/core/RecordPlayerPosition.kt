/*
 * Msg holding a position and a duration as Longs, with no record attached.
 */
package core

data class RecordPlayerPosition(val position: Long, val duration: Long) : Msg()
