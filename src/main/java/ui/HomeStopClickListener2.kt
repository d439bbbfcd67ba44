/*
 * Click handler that sends a stop request for its bound station.
 */
package ui

import android.view.View

import core.PlayerStop
import core.Station
import core.send

class HomeStopClickListener2(private val station: Station) : View.OnClickListener {

	override fun onClick(v: View?) {
		send(PlayerStop(station))
	}
}
