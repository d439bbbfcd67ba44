/*
 * Click handler that opens the player screen without starting any playback.
 */
package ui

import android.view.View

import ui.player.startPlayerActivity

class HomeShowPlayerClickListener(private val binder: HomeStationsBinder) : View.OnClickListener {

	override fun onClick(v: View?) {
		binder.screen.homeView.startPlayerActivity()
	}
}
