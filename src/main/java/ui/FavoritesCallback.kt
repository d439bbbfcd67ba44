/*
 * Shows either the add or the remove favourite item in the station popup, once the favourites
 * state arrives, judging the station held by the owning click listener.
 */
package ui

import android.widget.PopupMenu

import com.dev.franek.pavol.ceskoslovenskeradia.R

import core.Favorites
import core.StationType

class FavoritesCallback(private val popupMenu: PopupMenu, private val outer: ShowOptionsClickListener)
    : (Favorites) -> Unit {
    override fun invoke(favorites: Favorites) {
        // Own stations count as favourites even when their id is missing from the set, so they
        // only ever offer removal.
        val favorite = favorites.ids.contains(outer.stationCopy.id) ||
                outer.stationCopy.stationType == StationType.OWN
        popupMenu.menu.findItem(R.id.add_to_favorite).isVisible = !favorite
        popupMenu.menu.findItem(R.id.remove_favorite).isVisible = favorite
    }
}
