/*
 * Sets up the station search screen once the view is attached. Scrolling the app bar fades the
 * shadow and can hide the keyboard, and the up arrow finishes the screen. The radios state stream
 * is paired with the debounced query text. Each pair drives which of the loading, results or error
 * views is visible. It then either requests the radios, lists the filtered stations or shows the
 * error with a retry button. The subscription lasts until the view is detached.
 */
package ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import core.GetRadios
import core.radios
import core.rx
import core.send
import core.state
import extensions.NetworkData
import extensions.RecyclerListView
import extensions.apiError
import extensions.beVisibleIf
import extensions.finish
import extensions.hideKeyboard
import extensions.showKeyboard
import extensions.textChanges
import extensions.whenAttached
import java.text.Normalizer
import java.util.concurrent.TimeUnit

/**
 * Starts the search activity from this view's context.
 */
fun View.startSearchActivity() = context.startActivity(Intent(context, SearchActivity::class.java))

internal fun View.searchView(savedInstanceState: Bundle?) = whenAttached {
    findViewById<AppBarLayout>(R.id.search_appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
        val ratio = Math.abs(i / appBarLayout.totalScrollRange.toFloat())
        findViewById<View>(R.id.search_shadow).alpha = 1 - ratio
        // The keyboard is hidden only after more than a quarter of the scroll, and only when the
        // query has text.
        if (ratio > 0.25f) {
            //hide keyboard when scrolled
            if (findViewById<EditText>(R.id.search).text?.isNotBlank() == true) {
                hideKeyboard()
            }
        }
    })
    findViewById<EditText>(R.id.search).showKeyboard(true)

    findViewById<ImageView>(R.id.search_home_up).setOnClickListener { finish() }

    // Each new radios state makes switchMap drop the previous text stream. Because startWith comes
    // before debounce, the empty query also arrives after 100 ms, so the screen renders before any
    // typing.
    state.radios.rx
            .switchMap { radiosState -> findViewById<EditText>(R.id.search).textChanges().startWith("").debounce(100, TimeUnit.MILLISECONDS).map { radiosState to it } }
            .bindUntilDetached { (radios, filter) ->
                findViewById<ProgressBar>(R.id.search_loading).beVisibleIf(radios is NetworkData.Loading)
                findViewById<RecyclerListView>(R.id.search_results).beVisibleIf(radios is NetworkData.Value)
                findViewById<LinearLayout>(R.id.search_error_parent).beVisibleIf(radios is NetworkData.Failure)

                // Clearing the text fires textChanges, which re-runs the filter through the stream
                // above.
                findViewById<FrameLayout>(R.id.search_clear_parent).setOnClickListener { findViewById<EditText>(R.id.search).text.clear() }
                when {
                    radios == NetworkData.Null -> send(GetRadios)
                    radios is NetworkData.Value -> {
                        val list = radios.value.radios
                        // An empty list hides the results even though the Value check above showed
                        // them.
                        findViewById<RecyclerListView>(R.id.search_results).beVisibleIf(list.isNotEmpty())
                        // A blank query matches nothing, so only stationMissingItem is listed. NFD
                        // splits "č" into "c" plus a combining mark, and the regex drops the mark,
                        // so "cesk" and "česk" both match "Český".
                        val query = Normalizer.normalize(filter, Normalizer.Form.NFD).replace(Regex("[^\\p{ASCII}]"), "")
                        // This predicate ignores the station, so it keeps the whole list or none
                        // of it. A name is then kept when its stripped form contains the query,
                        // ignoring case, and the result is sorted by the raw name.
                        val filtered = list.filter { filter.isNotBlank() }
                                .filter {
                                    // compare names and the query without diacritics
                                    Normalizer.normalize(it.name, Normalizer.Form.NFD).replace(Regex("[^\\p{ASCII}]"), "").startsWith(query, true) ||
                                            Normalizer.normalize(it.name, Normalizer.Form.NFD).replace(Regex("[^\\p{ASCII}]"), "").contains(query, true)
                                }
                                .sortedBy { it.name }
                        // stationMissingItem is appended last in every case, even when nothing
                        // matches.
                        findViewById<RecyclerListView>(R.id.search_results).show(filtered.map { stationItem(it, true) } + stationMissingItem)
                    }

                    radios is NetworkData.Failure -> {
                        findViewById<TextView>(R.id.search_error_message).text = apiError(radios.value)
                        // The retry button sends the same GetRadios request as the Null case.
                        findViewById<MaterialButton>(R.id.search_error_retry).setOnClickListener { send(GetRadios) }
                    }
                }
            }
}
