/*
 * Msg carrying a Station together with the recordName string.
 */
package core

data class RecordStart(val station: Station, val recordName: String) : Msg()
