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
class HomeViewBuilder(val homeView: View)

// Holder the player-bar click listeners read the home root through
class HomeStationsBinder(val viewBuilder: HomeViewBuilder)

internal fun radiosBinding(homeView: View) = HomeRadiosHandler(HomeViewBuilder(homeView))

class HomeRadiosHandler(val viewBuilder: HomeViewBuilder) : (NestedScope, NetworkData<Stations>) -> Unit {

	override fun invoke(scope: NestedScope, it: NetworkData<Stations>) {
		// Loading, Failure and Value each show one of these three views; Null hides all of them
		// while the list is requested again.
		viewBuilder.homeView.findViewById<ProgressBar>(R.id.home_loading).beVisibleIf(it is NetworkData.Loading)
		viewBuilder.homeView.findViewById<FrameLayout>(R.id.home_error_parent).beVisibleIf(it is NetworkData.Failure)
		viewBuilder.homeView.findViewById<NoSwipePager>(R.id.home_pager).beVisibleIf(it is NetworkData.Value)
		when(it) {
			is NetworkData.Value -> {
				// A new adapter is built on every Value and replaces the previous pages.
				viewBuilder.homeView.findViewById<NoSwipePager>(R.id.home_pager).adapter = HomeAdapter(it.value.radios)
				// Both listeners are attached only on Value, as new instances bound to this
				// handler.
				viewBuilder.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).setOnNavigationItemSelectedListener(HomeNavSelectListener(this))
				viewBuilder.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).setOnNavigationItemReselectedListener(HomeNavReselectListener(this))
				// FIRST and SECOND both open the radios page; any other default tab leaves the
				// current selection.
				when (viewBuilder.homeView.settingsDefaultTab) {
					DefaultTab.FIRST, DefaultTab.SECOND -> {
						viewBuilder.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).selectedItemId = R.id.bottom_navigation_radios
						viewBuilder.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 0
					}
					DefaultTab.FAVORITES -> {
						viewBuilder.homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).selectedItemId = R.id.bottom_navigation_favorite
						viewBuilder.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 1
					}
					else -> {}
				}
				// Start the station passed in the launching intent, if any
				gson.fromJson(viewBuilder.homeView.activity.intent.getStringExtra(StationId::class.java.name), StationId::class.java)?.also { id ->
					it.value.radios.find { station ->
						station.id == id
					}?.also { station ->
						viewBuilder.homeView.context.startPlayer(station)
						// Reached only when the intent's id matches a loaded station; an unknown
						// id starts nothing.
						viewBuilder.homeView.startPlayerActivity()
					}
					// Handled once: a later list or a recreated screen doesn't start it again.
					viewBuilder.homeView.activity.intent.removeExtra(StationId::class.java.name)
				}
			}
			is NetworkData.Null -> send(GetRadios)
			is NetworkData.Failure -> {
				// Text comes from apiError for the failure value, and the retry button requests
				// the list again.
				viewBuilder.homeView.findViewById<TextView>(R.id.home_error_message).text = viewBuilder.homeView.apiError(it.value)
				viewBuilder.homeView.findViewById<MaterialButton>(R.id.home_error_retry).setOnClickListener(HomeRetryClickListener())
			}
			else -> {}
		}
	}
}
