/*
 * Message carrying the station whose playback starts.
 */
package core

data class PlayerStart(val station: Station) : Msg()
