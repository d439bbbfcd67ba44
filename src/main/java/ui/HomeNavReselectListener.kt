/*
 * Handles a tap on the already selected bottom tab by smoothly scrolling that tab's list back to
 * its first item.
 */
package ui

import android.view.MenuItem

import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomnavigation.BottomNavigationView

import extensions.RecyclerListView

class HomeNavReselectListener(private val handler: HomeRadiosHandler) : BottomNavigationView.OnNavigationItemReselectedListener {

	override fun onNavigationItemReselected(item: MenuItem) {
		// Each list is looked up under the home root; the safe call skips the scroll when no such
		// list is found. Any other item id does nothing.
		when(item.itemId) {
			R.id.bottom_navigation_favorite -> handler.screen.homeView.findViewById<RecyclerListView>(R.id.favorites_all_stations)?.smoothScrollToPosition(0)
			R.id.bottom_navigation_radios -> handler.screen.homeView.findViewById<RecyclerListView>(R.id.all_stations)?.smoothScrollToPosition(0)
			R.id.bottom_navigation_records -> handler.screen.homeView.findViewById<RecyclerListView>(R.id.records_all)?.smoothScrollToPosition(0)
		}
	}
}
