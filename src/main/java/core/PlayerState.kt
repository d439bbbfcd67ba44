/*
 * Closed set of player states, where every state except Initial carries its station and Error also
 * carries a message.
 */
package core

sealed class PlayerState {

    object Initial: PlayerState()

    class Loading(val station: Station) : PlayerState()

    class Playing(val station: Station) : PlayerState()

    class Paused(val station: Station) : PlayerState()

    class Stopped(val station: Station) : PlayerState()

    class Error(val station: Station, val message: String) : PlayerState()

}
