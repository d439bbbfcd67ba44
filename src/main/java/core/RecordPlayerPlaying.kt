/*
 * Msg carrying the record, autoPlay flag and a duration stored as Long.
 */
package core

data class RecordPlayerPlaying(
    val record: Record,
    val autoPlay: Boolean,
    val duration: Long
) : Msg()
