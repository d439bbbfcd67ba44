/*
 * Acts on the choice made in a station's options popup, using the station and view held by the
 * owning ShowOptionsClickListener. Adding goes through the view's addFavorite, removal is sent as
 * an event, reporting goes to reportStation, and sharing builds a link from the station id.
 */
package ui

import android.view.MenuItem
import android.widget.PopupMenu

import com.dev.franek.pavol.ceskoslovenskeradia.R

import core.RemoveFavorite
import core.RemoveOwn
import core.StationType
import core.send
import core.server

import extensions.activity
import extensions.shareLink
import extensions.string

import support.reportStation

class OptionsMenuListener(private val menu: PopupMenu, private val outer: ShowOptionsClickListener)
    : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_to_favorite -> {
                // The station is added as a copy marked FAVORITE, so the listener's own station
                // keeps its type.
                outer.showOptionsView.addFavorite(
                    outer.station.copy(stationType = StationType.FAVORITE)
                )
            }
            R.id.remove_favorite -> {
                // The removal event depends on where the station came from: own stations are
                // removed as own, favourites and catalogue rows by their id from the favourites.
                when (outer.station.stationType) {
                    StationType.FAVORITE, StationType.NORMAL ->
                        send(RemoveFavorite(outer.station))
                    StationType.OWN ->
                        send(RemoveOwn(outer.station))
                }
            }
            R.id.report -> {
                outer.showOptionsView.reportStation(outer.station)
            }
            R.id.share -> {
                // The station id becomes the query string, so an id value of 42 gives the server
                // address followed by ?42.
                val link = "$server?${outer.station.id.value}"
                outer.showOptionsView.activity.shareLink(link,
                    outer.showOptionsView.string(R.string.home_share_listen, outer.station.name))
            }
        }
        // Every click, matched or not, is reported as consumed.
        return true
    }
}
