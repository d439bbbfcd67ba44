/*
 * Draws the home screen from the network state of the station list. Loading, Failure and Value
 * each show exactly one of the spinner, the error panel and the pager. A value installs the pages,
 * the tab listeners, the default tab and any station requested by the launching intent. Null
 * triggers a GetRadios request, and a failure shows the error with a retry button. The tab
 * listeners take this handler so they can reach the same home root.
 */
package ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton

import core.DefaultTab
import core.GetRadios
import core.Station
import core.StationId
import core.Stations
import core.gson
import core.send

import extensions.NestedScope
import extensions.NetworkData
import extensions.NoSwipePager
import extensions.apiError
import extensions.beVisibleIf
import extensions.activity

import ui.player.startPlayerActivity

import workers.startPlayer

// Holds the home root for the handlers built by HomeViewSetup
class HomeScreen(val homeView: View)

// Holder the player-bar click listeners read the home root through
class HomeStationsBinder(val screen: HomeScreen)

/**
 * Wraps the home root in a new HomeScreen for a fresh handler.
 */
internal fun radiosBinding(homeView: View) = HomeRadiosHandler(HomeScreen(homeView))

class HomeRadiosHandler(val screen: HomeScreen) : (NestedScope, NetworkData<Stations>) -> Unit {

	override fun invoke(scope: NestedScope, radios: NetworkData<Stations>) {
		// For Null and any other state, all three views are hidden until a later state arrives.
		screen.homeView.findViewById<ProgressBar>(R.id.home_loading).beVisibleIf(radios is NetworkData.Loading)
		screen.homeView.findViewById<FrameLayout>(R.id.home_error_parent).beVisibleIf(radios is NetworkData.Failure)
		screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).beVisibleIf(radios is NetworkData.Value)
		when(radios) {
			is NetworkData.Value -> {
				// A new adapter is set on every value, so each reply replaces the pages.
				screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).adapter = HomeAdapter(radios.value.radios)
				screen.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).setOnNavigationItemSelectedListener(HomeNavSelectListener(this))
				screen.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).setOnNavigationItemReselectedListener(HomeNavReselectListener(this))
				// FIRST and SECOND both open the radios page 0 and FAVORITES opens page 1. Any
				// other setting leaves the current tab as it is.
				when (screen.homeView.settingsDefaultTab) {
					DefaultTab.FIRST, DefaultTab.SECOND -> {
						// The tab is selected after the listeners are installed, and the pager
						// page is also set directly on the next line so the two stay in step.
						screen.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).selectedItemId = R.id.bottom_navigation_radios
						screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 0
					}
					DefaultTab.FAVORITES -> {
						screen.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).selectedItemId = R.id.bottom_navigation_favorite
						screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 1
					}
					else -> {}
				}
				// Start the station passed in the launching intent, if any
				gson.fromJson(screen.homeView.activity.intent.getStringExtra(StationId::class.java.name), StationId::class.java)?.also { id ->
					radios.value.radios.find { station ->
						station.id == id
					}?.also { station ->
						screen.homeView.context.startPlayer(station)
						screen.homeView.startPlayerActivity()
					}
					// Handled once: a later list or a recreated screen doesn't start it again.
					screen.homeView.activity.intent.removeExtra(StationId::class.java.name)
				}
			}
			is NetworkData.Null -> send(GetRadios)
			is NetworkData.Failure -> {
				// The failure value is turned into readable text by apiError.
				screen.homeView.findViewById<TextView>(R.id.home_error_message).text = screen.homeView.apiError(radios.value)
				// A new retry listener replaces the previous one on each failure, and retrying
				// sends GetRadios again.
				screen.homeView.findViewById<MaterialButton>(R.id.home_error_retry).setOnClickListener(HomeRetryClickListener())
			}
			else -> {}
		}
	}
}
