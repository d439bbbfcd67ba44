package ui.player

import android.view.View
import core.Station
import workers.startPlayer

class StartPlayerClickListener(
    private val actions: PlayerActions,
    private val station: Station
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Context comes from the player view, not from the clicked view v, which may be null.
        val ctx = actions.playerView.context
        ctx.startPlayer(station)
    }
}
