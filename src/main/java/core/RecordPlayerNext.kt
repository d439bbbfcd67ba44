/*
 * Msg subtype pairing a record with its autoPlay flag, compared by value.
 */
package core

data class RecordPlayerNext(val record: Record, val autoPlay: Boolean) : Msg()
