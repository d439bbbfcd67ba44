/*
 * Builds the pieces of the home screen: the station pager, single station rows with their options
 * menu, and the intents that open the home screen. A row click reads the player state through
 * takeOne and, from that state and the clicked station, decides whether to start playback before
 * the player screen opens. The global flavor picks the pager adapter and whether the tab strip is
 * shown. Favorites go through send and are confirmed with a snackbar.
 */
package ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.tabs.TabLayout
import core.AddFavorite
import core.DefaultTab
import core.PlayerState
import core.RadioFlavor
import core.Station
import core.StationId
import core.flavor
import core.genres
import core.gson
import core.playerState
import core.rx
import core.send
import core.state
import extensions.ListItem
import extensions.beVisibleIf
import extensions.finish
import extensions.load
import extensions.showAs
import extensions.snack
import extensions.string
import extensions.takeOne
import extensions.whenAttached
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.station_item.view.*
import ui.home.RadioAdapterCzSk
import ui.home.RadioAdapterGeneral
import ui.player.startPlayerActivity
import workers.startPlayer

/**
 * PublishSubject has no replay, so only subscribers present at emission time receive a tab change.
 */
internal val changeTab = PublishSubject.create<DefaultTab>()

/**
 * One shared item with no data, used for a station that cannot be shown.
 */
val stationMissingItem: ListItem = showAs(R.layout.station_item_missing, null, StationMissingItemSetup)

internal fun View.homeView() = whenAttached(HomeViewSetup(this))

internal fun View.radiosItem(radios: List<Station>) {
    // Only the CzSk flavor gets its own adapter; every other flavor falls back to the general one.
    val radiosAdapter = when (flavor) {
        RadioFlavor.CzSk -> RadioAdapterCzSk(context, radios)
        else -> RadioAdapterGeneral(context, radios)
    }
    findViewById<ViewPager>(R.id.home_radios_pager).adapter = radiosAdapter
    // The tabs are linked to the pager only for CzSk, and the next line hides them for other
    // flavors.
    if (flavor == RadioFlavor.CzSk) findViewById<TabLayout>(R.id.home_radios_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.home_radios_pager))
    findViewById<TabLayout>(R.id.home_radios_tab_layout).also { it.beVisibleIf(flavor == RadioFlavor.CzSk) }
    findViewById<ViewPager>(R.id.home_radios_pager).apply {
        currentItem = when (this@radiosItem.settingsDefaultTab) {
            DefaultTab.FIRST -> 0
            DefaultTab.SECOND -> 1
            // FAVORITES gives the pager's own current index back, so the page is left unchanged.
            DefaultTab.FAVORITES -> this@radiosItem.findViewById<ViewPager>(R.id.home_radios_pager).currentItem
        }
    }
}


fun stationItem(station: Station, finishActivity: Boolean = false): ListItem = showAs(R.layout.station_item, station) {
    stationItemGeneral(station, finishActivity)
}

fun View.stationItemGeneral(station: Station, finishActivity: Boolean) {
    station_logo.load(station.icon)
    station_name.text = station.name
    station_desc.text = station.desc
    // Genres are kept in the order genres() returns them, not the station's order, and only those
    // whose id value is in station.genres.
    station_genres.text = genres().filter { station.genres.contains(it.id.value) }.joinToString(transform = GenreNameFunction)
    more.showOptions(station)
    setOnClickListener {
        // The branches differ only in restarting: Loading or Playing with the same station just
        // opens the player, while Paused, Stopped and Error always restart the clicked station,
        // even if it is the same one.
        state.playerState.rx.takeOne {
            when (it) {
                PlayerState.Initial -> {
                    context.startPlayer(station)
                    startPlayerActivity()
                }
                is PlayerState.Loading -> {
                    if (it.station != station) context.startPlayer(station)
                    startPlayerActivity()
                }
                is PlayerState.Playing -> {
                    if (it.station != station) context.startPlayer(station)
                    startPlayerActivity()
                }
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
            // This runs inside the takeOne callback, so the activity is finished only after
            // playback and navigation have been started.
            if (finishActivity) finish()
        }
    }
}

internal fun View.addFavorite(station: Station) {
    send(AddFavorite(station))
    snack(string(R.string.home_added_to_favorites, station.name))
}

fun Context.startHomeActivity() = startActivity(Intent(this, HomeActivity::class.java))

fun Context.startClearHomeActivity(stationId: StationId) = Intent(this, HomeActivity::class.java).apply {
    // Clearing the task together with NEW_TASK leaves the new home activity as the only one in its
    // task.
    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    // The station id goes in as JSON under the StationId class name, so the reader must use the
    // same key and Gson type.
    putExtra(StationId::class.java.name, gson.toJson(stationId, StationId::class.java))
}.let { startActivity(it) }

fun View.showOptions(station: Station) {
    setOnClickListener(ShowOptionsClickListener(this, null, R.menu.menu_home_cz_sk_item, this, station, station))
}

// Opens the player; the station is started only when nothing has been loaded yet
internal fun View.gotoPlayer(station: Station) = state.playerState.rx.takeOne {
    if (it == PlayerState.Initial) context.startPlayer(station)
    startPlayerActivity()
}
