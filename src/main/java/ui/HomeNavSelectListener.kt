/*
 * Maps a bottom navigation selection to a pager page: radios to 0, favorites to 1, records to 2,
 * and any other id falls back to 0.
 */
package ui

import android.view.MenuItem

import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomnavigation.BottomNavigationView

import extensions.NoSwipePager

class HomeNavSelectListener(private val handler: HomeRadiosHandler) : BottomNavigationView.OnNavigationItemSelectedListener {

	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		when(item.itemId) {
			R.id.bottom_navigation_favorite -> handler.screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 1
			R.id.bottom_navigation_radios -> handler.screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 0
			R.id.bottom_navigation_records -> handler.screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 2
			else -> handler.screen.homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 0
		}
		// Returning true tells the navigation view to show the tapped item as selected.
		return true
	}
}
