/*
 * A Msg that carries a list of Record values; equal lists make equal messages.
 */
package core

data class RefreshRecords(val records: List<Record>): Msg()
