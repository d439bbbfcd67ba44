/*
 * Msg subclass carrying one Station, posted to the inbox like others.
 */
package core

data class AddOwn(val station: Station) : Msg()
