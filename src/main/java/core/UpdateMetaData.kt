/*
 * A Msg subtype pairing a text string with a Station; both fields decide equality.
 */
package core

data class UpdateMetaData(val text: String, val station: Station): Msg()
