/*
 * Message reporting that a station's playback failed, with its reason.
 */
package core

data class PlayerError(val station: Station, val message: String) : Msg()
