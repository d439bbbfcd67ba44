/*
 * Message reporting a recording failure with its text.
 */
package core

data class RecordError(val message: String) : Msg()
