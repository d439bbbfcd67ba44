/*
 * Msg carrying the record, autoPlay flag and the Long seekTo target.
 */
package core

data class RecordPlayerSeekTo(
    val record: Record,
    val autoPlay: Boolean,
    val seekTo: Long
) : Msg()
