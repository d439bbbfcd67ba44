/*
 * Plain position and duration pair; unlike RecordPlayerPosition, it is not a Msg.
 */
package core

data class RecordPlayerPositionState(val position: Long, val duration: Long)
