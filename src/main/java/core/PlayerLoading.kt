/*
 * Message announcing that the given station's stream is loading.
 */
package core

data class PlayerLoading(val station: Station) : Msg()
