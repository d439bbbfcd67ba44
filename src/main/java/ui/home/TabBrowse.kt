/*
 * Shows a station list on this view: stations are sorted once by accent-free name, then redrawn
 * each time the genre filter state emits, keeping either the list or the empty placeholder
 * visible.
 */
package ui.home

import android.view.View
import android.widget.LinearLayout
import core.Station
import core.genreFilter
import core.rx
import core.state
import extensions.RecyclerListView
import extensions.beVisibleIf
import extensions.whenAttached
import java.text.Normalizer
import com.dev.franek.pavol.ceskoslovenskeradia.R
import ui.stationItem
import ui.stationMissingItem
import zoom.map

fun View.generalRadiosItem(list: List<Station>) {
    whenAttached {
        findViewById<RecyclerListView>(R.id.all_stations).setItemViewCacheSize(20)
        findViewById<RecyclerListView>(R.id.all_stations).beVisibleIf(list.isNotEmpty())
        findViewById<LinearLayout>(R.id.empty).beVisibleIf(list.isEmpty())
        // Sort by name with diacritics stripped
        val stations = list.sortedBy {
            // NFD splits letters like Ž into Z plus a combining mark, and the regex drops the
            // mark, so Žilina sorts as Zilina.
            Normalizer.normalize(it.name, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), "")
        }
        // An empty genre selection shows every station unfiltered.
        state.genreFilter.map { it.genres.values.toList() }.rx.bindUntilDetached { filter ->
            if (filter.isNotEmpty()) {
                // A station passes if it carries any selected genre id, so filters combine as OR.
                val filteredStations = stations.filter { station -> filter.any { station.genres.contains(it.id.value) } }
                findViewById<RecyclerListView>(R.id.all_stations).beVisibleIf(filteredStations.isNotEmpty())
                findViewById<LinearLayout>(R.id.empty).beVisibleIf(filteredStations.isEmpty())
                // The missing-station item is appended even when no station matches.
                findViewById<RecyclerListView>(R.id.all_stations).show(filteredStations.map(::stationItem) + stationMissingItem)
            } else {
                findViewById<RecyclerListView>(R.id.all_stations).beVisibleIf(stations.isNotEmpty())
                findViewById<LinearLayout>(R.id.empty).beVisibleIf(stations.isEmpty())
                findViewById<RecyclerListView>(R.id.all_stations).show(stations.map(::stationItem) + stationMissingItem)
            }
        }
    }
}
