/*
 * Click handler that hides the home player bar by setting its parent frame to gone through the
 * binder's home root.
 */
package ui

import android.view.View
import android.widget.FrameLayout

import com.dev.franek.pavol.ceskoslovenskeradia.R

import extensions.beGone

class HomeHidePlayerClickListener(private val binder: HomeStationsBinder) : View.OnClickListener {

	override fun onClick(v: View?) {
		binder.screen.homeView.findViewById<FrameLayout>(R.id.home_player_parent).beGone()
	}
}
