/*
 * Data-class Msg carrying the record and autoPlay flag, with field-by-field equality.
 */
package core

data class RecordPlayerPause(val record: Record, val autoPlay: Boolean) : Msg()
