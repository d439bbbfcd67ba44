package ui.player

import android.view.View
import core.PlayerStop
import core.Station
import core.send

class StopPlayerSecondClickListener(
    private val station: Station
) : View.OnClickListener {
    /**
     * Sends the same PlayerStop as StopPlayerClickListener; v is unused.
     */
    override fun onClick(v: View?) = send(PlayerStop(station))
}
