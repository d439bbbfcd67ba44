/*
 * Fills the station info screen from the player's state and keeps it updated. Each player-state
 * change switches to a fresh combination of the latest metadata and album-cover maps paired with
 * that state, and showInfo writes the station details, now-playing text, cover, and search and
 * share actions into the views. Separately, the premium state decides whether the banner ad is
 * shown and loaded, and the ad view is destroyed when the hosting activity reaches ON_DESTROY.
 */
package ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import core.CoverData
import core.DEFAULT_COVER
import core.MetaData
import core.PlayerState
import core.PremiumState
import core.Station
import core.albumCover
import core.genres
import core.metaData
import core.playerState
import core.premiumActive
import core.rx
import core.server
import core.state

import extensions.NetworkData
import extensions.activity
import extensions.beGone
import extensions.beVisibleIf
import extensions.finish
import extensions.latest
import extensions.load
import extensions.openLink
import extensions.openUrl
import extensions.shareLink
import extensions.string
import extensions.whenAttached

import kotlin.math.abs

fun View.infoView(savedInstanceState: Bundle?) = whenAttached {

    // Fade the shadow out as the app bar collapses
    findViewById<AppBarLayout>(R.id.info_appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        val ratio = abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
        // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed, so an
        // offset of -150 with a range of 300 gives a ratio of 0.5 and a shadow alpha of 0.5.
        findViewById<View>(R.id.info_shadow).alpha = 1 - ratio
    })
    findViewById<ImageView>(R.id.info_home_up).setOnClickListener { this@infoView.finish() }

    // switchMap drops the previous inner subscription on every player-state change, and
    // distinctUntilChanged skips repeated metadata and cover pairs so that identical updates do
    // not redraw the views.
    bindUntilDetached(
            state.playerState.rx.switchMap { playerState ->
                latest(
                        state.metaData.rx,
                        state.albumCover.rx
                ).distinctUntilChanged().map { it to playerState }
            }
    ) {
        // From here on, state shadows the imported core state and holds the PlayerState.
        val (data, state) = it
        val (meta, cover) = data
        // Only Loading and Playing look up the station's metadata, falling back to an unknown-text
        // MetaData, and the cover keyed by it. A cover that is not a loaded value, or is blank,
        // becomes DEFAULT_COVER. The remaining non-initial states show the unknown text with the
        // default cover and hide the artist row.
        when (state) {
            PlayerState.Initial -> {}
            is PlayerState.Loading -> showInfo(
                    state.station,
                    (meta[state.station] ?: MetaData(string(R.string.player_meta_unknown), state.station)).text,
                    (cover[meta[state.station] ?: MetaData(string(R.string.player_meta_unknown), state.station)] as? NetworkData.Value<CoverData>)?.value?.cover?.takeUnless { it.isBlank() } ?: DEFAULT_COVER,
                    true
            )
            is PlayerState.Playing -> showInfo(
                    state.station,
                    (meta[state.station] ?: MetaData(string(R.string.player_meta_unknown), state.station)).text,
                    (cover[meta[state.station] ?: MetaData(string(R.string.player_meta_unknown), state.station)] as? NetworkData.Value<CoverData>)?.value?.cover?.takeUnless { it.isBlank() } ?: DEFAULT_COVER,
                    true
            )
            is PlayerState.Paused -> showInfo(
                    state.station,
                    MetaData(string(R.string.player_meta_unknown), state.station).text,
                    DEFAULT_COVER,
                    false
            )
            is PlayerState.Stopped -> showInfo(
                    state.station,
                    MetaData(string(R.string.player_meta_unknown), state.station).text,
                    DEFAULT_COVER,
                    false
            )
            is PlayerState.Error -> showInfo(
                    state.station,
                    MetaData(string(R.string.player_meta_unknown), state.station).text,
                    DEFAULT_COVER,
                    false
            )
        }
    }

    bind(this@infoView to state.premiumActive.rx) {
        // Any state other than SUBSCRIBED shows the ad containers, and the custom ad container is
        // hidden in every case.
        val subscribed = it == PremiumState.SUBSCRIBED
        findViewById<FrameLayout>(R.id.ad_parent).beVisibleIf(!subscribed)
        findViewById<AdView>(R.id.google_ad).beVisibleIf(!subscribed)
        findViewById<FrameLayout>(R.id.custom_ad_parent).beGone()

        // Failures while loading the ad or registering the observer are only printed, so the rest
        // of the screen still binds.
        try {
            if (!subscribed) findViewById<AdView>(R.id.google_ad).loadAd(AdRequest.Builder().build())
            activity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (Lifecycle.Event.ON_DESTROY == event) findViewById<AdView>(R.id.google_ad).destroy()
                }
            })
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }
}

/**
 * The metadata string is both displayed and used as the query for the web and video searches.
 */
private fun View.showInfo(station: Station, metadata: String, cover: String, showArtist: Boolean) {
    findViewById<LinearLayout>(R.id.info_artist_parent).beVisibleIf(showArtist)

    findViewById<SimpleDraweeView>(R.id.info_station_icon).load(station.icon)
    findViewById<TextView>(R.id.info_station_name).text = station.name
    findViewById<TextView>(R.id.info_station_link).text = station.url
    findViewById<TextView>(R.id.info_station_desc).text = station.desc
    // Lists, in the order of genres(), the names of the genres whose id appears in station.genres,
    // joined with ", ".
    findViewById<TextView>(R.id.info_station_genres).text = genres().filter { station.genres.contains(it.id.value) }.joinToString { it.name }
    findViewById<TextView>(R.id.info_station_link).setOnClickListener { openLink(station.url) }

    findViewById<SimpleDraweeView>(R.id.info_thumbnail).load(cover)
    findViewById<TextView>(R.id.info_station_meta).text = metadata.takeUnless { it.isBlank() } ?: string(R.string.player_meta_unknown)

    // Uri.encode escapes the query, so "A & B" becomes "A%20%26%20B".
    findViewById<MaterialButton>(R.id.info_station_detail).setOnClickListener { openUrl("http://www.google.com/search?q=${Uri.encode(metadata)}") }

    findViewById<MaterialButton>(R.id.info_play_youtube).setOnClickListener { openUrl("https://www.youtube.com/results?search_query=${Uri.encode(metadata)}") }

    findViewById<FrameLayout>(R.id.toolbar_action_share_parent).setOnClickListener {
        // The shared link is server followed by "?" and the station id.
        val link = "$server?${station.id.value}"
        activity.shareLink(link, string(R.string.home_share_listen, station.name))
    }
}

fun View.startInfoActivity() = context.startActivity(Intent(context, InfoActivity::class.java))
