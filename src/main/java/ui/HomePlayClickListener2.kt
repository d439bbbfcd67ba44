/*
 * Click handler for a station row: it asks the player to play the bound station, then opens the
 * player screen.
 */
package ui

import android.view.View

import core.Station

import ui.player.startPlayerActivity

import workers.startPlayer

class HomePlayClickListener2(private val binder: HomeStationsBinder,
                             private val station: Station) : View.OnClickListener {

	override fun onClick(v: View?) {
		binder.screen.homeView.context.startPlayer(station)
		binder.screen.homeView.startPlayerActivity()
	}
}
