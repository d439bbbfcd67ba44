/*
 * Builds the favorites tab, which has a drag-enabled list of favorite stations and a separate list
 * of the user's own stations. Whenever favorites, own stations or the genre filter change, both
 * lists are rebuilt. Favorite ids are resolved against the passed `radios` list and tagged
 * FAVORITE, and an empty placeholder shows when no favorites remain to display. Each own-station
 * row either starts playback or just reopens the player, depending on the current player state.
 * Its overflow button opens a menu to remove or share that station.
 */
package ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.recyclerview.widget.ItemTouchHelper

import com.dev.franek.pavol.ceskoslovenskeradia.R

import com.google.android.material.card.MaterialCardView

import core.PlayerState
import core.RemoveFavorite
import core.RemoveOwn
import core.Station
import core.StationType
import core.favorites
import core.genreFilter
import core.ownStations
import core.playerState
import core.rx
import core.send
import core.server
import core.state

import extensions.RecyclerAdapter
import extensions.RecyclerListView
import extensions.activity
import extensions.beGone
import extensions.beVisibleIf
import extensions.latest
import extensions.shareLink
import extensions.showAs
import extensions.string
import extensions.takeOne
import extensions.whenAttached

import kotlinx.android.synthetic.main.own_station_item.view.*

import ui.showFavoriteReorder
import ui.stationItem

import ui.player.startPlayerActivity

import workers.startPlayer

fun View.favoriteItem(radios: List<Station>) {
    whenAttached {
        val favoritesAdapter = RecyclerAdapter()
        findViewById<RecyclerListView>(R.id.favorites_all_stations).setAdapter(favoritesAdapter)
        // The MoveTouchHelper callback gets the same adapter the list uses, so the drag callback
        // and the list share one adapter.
        ItemTouchHelper(MoveTouchHelper(favoritesAdapter, context))
            .attachToRecyclerView(findViewById<RecyclerListView>(R.id.favorites_all_stations))
        // Keeps up to 20 off-screen item views before they must be rebound.
        findViewById<RecyclerListView>(R.id.favorites_all_stations).setItemViewCacheSize(20)
        // Renders again for each new combination of the three streams, and distinctUntilChanged
        // skips a combination equal to the previous one. Favorites follow the order of
        // `favorite.ids`, and ids with no matching station in `radios` are silently dropped.
        bind(this@favoriteItem to latest(
            state.favorites.rx,
            state.ownStations.rx,
            state.genreFilter.rx
        ).distinctUntilChanged()) { (favorite, owns, genreFilter) ->
            val stations = favorite.ids
                .mapNotNull { id -> radios.find { station -> station.id == id } }
                .map { station -> station.copy(stationType = StationType.FAVORITE) }
            // Own stations are never genre-filtered and are shown the same way in both branches
            // below.
            val ownStations = owns.stations
            // A favorite passes if it has any selected genre. For example, with genre 2 selected,
            // A (genres 1, 2) stays and B (genre 3) is dropped. If nothing passes, the list hides
            // and the empty placeholder appears, even when favorites exist.
            if (genreFilter.genres.values.isNotEmpty()) {
                // Keep only favourites belonging to at least one selected genre
                val filtered = stations
                    .filter { station ->
                        genreFilter.genres
                            .values
                            .any { genre -> station.genres.contains(genre.id.value) }
                    }
                findViewById<RecyclerListView>(R.id.favorites_all_stations).beVisibleIf(filtered.isNotEmpty())
                findViewById<LinearLayout>(R.id.favorites_empty).beVisibleIf(filtered.isEmpty())
                findViewById<RecyclerListView>(R.id.favorites_own_stations).beVisibleIf(ownStations.isNotEmpty())
                findViewById<RecyclerListView>(R.id.favorites_own_stations).show(ownStations.map { station ->
                    ownStationItem(
                        station
                    )
                })
                favoritesAdapter.show(filtered.map { station -> stationItem(station) })
            } else {
                findViewById<RecyclerListView>(R.id.favorites_all_stations).beVisibleIf(stations.isNotEmpty())
                findViewById<LinearLayout>(R.id.favorites_empty).beVisibleIf(stations.isEmpty())
                findViewById<RecyclerListView>(R.id.favorites_own_stations).beVisibleIf(ownStations.isNotEmpty())
                findViewById<RecyclerListView>(R.id.favorites_own_stations).show(ownStations.map { station -> ownStationItem(station) })
                favoritesAdapter.show(stations.map { station -> stationItem(station) })
            }
        }
        // The reorder hint card is shown or hidden from `showFavoriteReorder` when the view
        // attaches. Its action calls `showFavoriteReorder(false)` and hides the card at once.
        findViewById<MaterialCardView>(R.id.favorites_reorder_parent).beVisibleIf(showFavoriteReorder)
        findViewById<FrameLayout>(R.id.favorites_reorder_action).setOnClickListener {
            showFavoriteReorder(false)
            findViewById<MaterialCardView>(R.id.favorites_reorder_parent).beGone()
        }
    }
}

/**
 * Builds one own-station row, displaying the station name with its first letter capitalized.
 */
fun View.ownStationItem(station: Station) =
    showAs(R.layout.own_station_item, station) {
        own_station_name.text = station.name.capitalize()
        own_more.showOwnOptions(station)
        setOnClickListener {
            // Reacts to one player state value per click. Only Loading or Playing of this same
            // station just reopen the player. Every other case, including another station loading
            // or playing, first starts this station.
            state.playerState.rx.takeOne {
                when (it) {
                    PlayerState.Initial -> {
                        context.startPlayer(station)
                        startPlayerActivity()
                    }
                    is PlayerState.Loading ->
                        if (it.station != station) {
                            context.startPlayer(station)
                            startPlayerActivity()
                        } else startPlayerActivity()
                    is PlayerState.Playing ->
                        if (it.station != station) {
                            context.startPlayer(station)
                            startPlayerActivity()
                        } else startPlayerActivity()
                    is PlayerState.Paused -> {
                        context.startPlayer(station)
                        startPlayerActivity()
                    }
                    is PlayerState.Stopped -> {
                        context.startPlayer(station)
                        startPlayerActivity()
                    }
                    is PlayerState.Error -> {
                        context.startPlayer(station)
                        startPlayerActivity()
                    }
                }
            }
        }
    }

fun View.showOwnOptions(station: Station) {
    setOnClickListener { view ->
        PopupMenu(context, this).apply {
            menuInflater.inflate(R.menu.menu_own_item, menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    // The removal event depends on the station type, so one menu serves both
                    // favorites and own stations. Any other type does nothing.
                    R.id.remove_own -> when (station.stationType) {
                        StationType.FAVORITE -> send(RemoveFavorite(station))
                        StationType.OWN -> send(RemoveOwn(station))
                        else -> {
                        }
                    }
                    R.id.own_share -> {
                        // The share link is the server address with the station id as the query,
                        // e.g. `"${server}?42"` for id value 42.
                        val listen = "${server}?${station.id.value}"
                        activity.shareLink(listen, view.string(R.string.home_share_listen, station.name))
                    }
                }
                // Returning true reports every menu click as handled, including ids not matched
                // above.
                true
            }
            show()
        }
    }
}
