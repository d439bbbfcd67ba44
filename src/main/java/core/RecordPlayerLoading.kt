/*
 * Message that a record is loading, with its autoPlay flag.
 */
package core

data class RecordPlayerLoading(
    val record: Record,
    val autoPlay: Boolean
) : Msg()
