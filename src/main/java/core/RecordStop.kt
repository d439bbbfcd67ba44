package core

/**
 * Msg carrying only the recordName string, with no station attached.
 */
data class RecordStop(val recordName: String) : Msg()
