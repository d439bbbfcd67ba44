package core

/**
 * Msg pairing a record with its autoPlay flag, compared field by field.
 */
data class RecordPlayerStart(val record: Record, val autoPlay: Boolean) : Msg()
