/*
 * On each click, sends a PlayerStop event for the held station; the clicked view is ignored.
 */
package ui.player

import android.view.View
import core.PlayerStop
import core.Station
import core.send

class StopPlayerClickListener(
    private val station: Station
) : View.OnClickListener {
    override fun onClick(v: View?) = send(PlayerStop(station))
}
