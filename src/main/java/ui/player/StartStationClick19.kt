package ui.player

import android.view.View
import core.Station
import workers.startPlayer

class StartStationClick19(private val playerView: View, private val station: Station) : View.OnClickListener {
    override fun onClick(view: View) {
        // Starts the station given at construction through playerView's context, not the clicked
        // view.
        playerView.context.startPlayer(station)
    }
}
