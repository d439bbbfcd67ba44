/*
 * On click, calls startPlayer for the held station on the player view's context, not the clicked
 * view.
 */
package ui.player

import android.view.View
import core.Station
import workers.startPlayer

class StartPlayerClickListener(
    private val player: PlayerViewAttached,
    private val station: Station
) : View.OnClickListener {
    override fun onClick(v: View?) {
        player.playerView.context.startPlayer(station)
    }
}
