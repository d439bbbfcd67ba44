/*
 * Message that a record failed to play, keeping its autoPlay flag.
 */
package core

data class RecordPlayerError(
    val record: Record,
    val message: String,
    val autoPlay: Boolean
) : Msg()
