/*
 * Message announcing that playback of the given station is paused.
 */
package core

data class PlayerPause(val station: Station) : Msg()
