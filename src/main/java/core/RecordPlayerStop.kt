/*
 * Msg carrying the record and autoPlay flag, with data-class equality and copy.
 */
package core

data class RecordPlayerStop(val record: Record, val autoPlay: Boolean) : Msg()
