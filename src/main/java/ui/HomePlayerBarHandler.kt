/*
 * Renders the home screen's mini player bar from three inputs: the player state, cover data keyed
 * by metadata, and metadata keyed by station. Each call first sets the cover, station name,
 * metadata text and play/pause action for the state's station, or auto-starts the last played
 * station on Initial. It then sets the play/stop icon, the progress bar and the close button's
 * visibility. Loading and playing read both maps, while the other states show default values.
 * Views are looked up on every call, and click listeners are replaced each time, so they act on
 * the latest state.
 */
package ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.facebook.drawee.view.SimpleDraweeView

import core.CoverData
import core.DEFAULT_COVER
import core.MetaData
import core.PlayerState
import core.PlayerState.Error
import core.PlayerState.Initial
import core.PlayerState.Loading
import core.PlayerState.Paused
import core.PlayerState.Playing
import core.PlayerState.Stopped
import core.Station

import extensions.NestedScope
import extensions.NetworkData
import extensions.beGoneIf
import extensions.beVisibleIf
import extensions.loadWithSize
import extensions.snack
import extensions.string

import workers.startPlayer
import workers.stopPlayer

/**
 * Wraps the home view in a HomeScreen and returns the bar handler bound to it.
 */
internal fun coverAndMetaBinding(homeView: View) = HomePlayerBarHandler(HomeScreen(homeView))

internal class HomePlayerBarHandler(private val screen: HomeScreen) : Function2<NestedScope, Triple<PlayerState, Map<MetaData, NetworkData<CoverData>>, Map<Station, MetaData>>, Unit> {
  private val homeView
    get() = screen.homeView

  override fun invoke(scope: NestedScope, triple: Triple<PlayerState, Map<MetaData, NetworkData<CoverData>>, Map<Station, MetaData>>) {
    // The triple is unpacked in order: the player state, then the cover map, then the metadata
    // map.
    val (playerState, coverData, metaData) = triple
    when (playerState) {
      is Initial -> {
        // Start the last played station right away when auto playback is enabled
        val autoPlayback = homeView.settingsAutoPlayback
        if (autoPlayback) {
          val lastPlayed = homeView.settingsLastPlayed
          // With no stored last played station, Initial leaves the bar unchanged and starts
          // nothing.
          if (null != lastPlayed) {
            homeView.context.startPlayer(lastPlayed)
          }
        }
      }
      is Loading -> {
        val loadingStation = playerState.station
        // A station without a metadata entry gets a MetaData with the unknown label, and that
        // fallback is also the key for the cover lookup below.
        val loadingMeta = metaData[loadingStation] ?: MetaData(
            homeView.string(R.string.player_meta_unknown),
            loadingStation
        )

        // Only a NetworkData.Value shows a fetched cover. Any other value, a missing entry or a
        // Value with a null cover all show DEFAULT_COVER at 200 by 200.
        when (val loadingCover = coverData[loadingMeta]) {
          is NetworkData.Value -> with(homeView.findViewById<SimpleDraweeView>(R.id.home_player_logo)) { loadWithSize(loadingCover.value.cover ?: DEFAULT_COVER, 200, 200) }
          else -> with(homeView.findViewById<SimpleDraweeView>(R.id.home_player_logo)) { loadWithSize(DEFAULT_COVER, 200, 200) }
        }
        homeView.findViewById<TextView>(R.id.home_player_radio_name).text = loadingStation.name
        // Blank metadata text falls back to the unknown label, so text of only spaces displays
        // that label.
        homeView.findViewById<TextView>(R.id.home_player_radio_meta).text = loadingMeta.text.takeIf(String::isNotBlank) ?: homeView.string(R.string.player_meta_unknown)
        // While loading, a tap on play/pause stops the loading station.
        homeView.findViewById<FrameLayout>(R.id.home_player_play_pause_parent).setOnClickListener { stopPlayer(it.context, loadingStation) }
      }
      is Playing -> {
        val playingStation = playerState.station
        val playingMeta = metaData[playingStation] ?: MetaData(
            homeView.string(R.string.player_meta_unknown),
            playingStation
        )

        when (val playingCover = coverData[playingMeta]) {
          is NetworkData.Value -> with(homeView.findViewById<SimpleDraweeView>(R.id.home_player_logo)) { loadWithSize(playingCover.value.cover ?: DEFAULT_COVER, 200, 200) }
          else -> with(homeView.findViewById<SimpleDraweeView>(R.id.home_player_logo)) { loadWithSize(DEFAULT_COVER, 200, 200) }
        }
        homeView.findViewById<TextView>(R.id.home_player_radio_name).text = playingStation.name
        homeView.findViewById<TextView>(R.id.home_player_radio_meta).text = playingMeta.text.takeIf(String::isNotBlank) ?: homeView.string(R.string.player_meta_unknown)
        homeView.findViewById<FrameLayout>(R.id.home_player_play_pause_parent).setOnClickListener { stopPlayer(it.context, playingStation) }
      }
      is Paused -> {
        val pausedStation = playerState.station
        // Paused, stopped and error states ignore both maps and always show the default cover and
        // the unknown label.
        with(homeView.findViewById<SimpleDraweeView>(R.id.home_player_logo)) { loadWithSize(DEFAULT_COVER, 200, 200) }
        homeView.findViewById<TextView>(R.id.home_player_radio_name).text = pausedStation.name
        homeView.findViewById<TextView>(R.id.home_player_radio_meta).text = homeView.string(R.string.player_meta_unknown)
        // A tap on play/pause restarts the same station that was paused.
        homeView.findViewById<FrameLayout>(R.id.home_player_play_pause_parent).setOnClickListener { homeView.context.startPlayer(pausedStation) }
      }
      is Stopped -> {
        val stoppedStation = playerState.station
        with(homeView.findViewById<SimpleDraweeView>(R.id.home_player_logo)) { loadWithSize(DEFAULT_COVER, 200, 200) }
        homeView.findViewById<TextView>(R.id.home_player_radio_name).text = stoppedStation.name
        homeView.findViewById<TextView>(R.id.home_player_radio_meta).text = homeView.string(R.string.player_meta_unknown)
        homeView.findViewById<FrameLayout>(R.id.home_player_play_pause_parent).setOnClickListener { homeView.context.startPlayer(stoppedStation) }
      }
      is Error -> {
        val errorStation = playerState.station
        with(homeView.findViewById<SimpleDraweeView>(R.id.home_player_logo)) { loadWithSize(DEFAULT_COVER, 200, 200) }
        homeView.findViewById<TextView>(R.id.home_player_radio_name).text = errorStation.name
        homeView.findViewById<TextView>(R.id.home_player_radio_meta).text = homeView.string(R.string.player_meta_unknown)
        homeView.findViewById<FrameLayout>(R.id.home_player_play_pause_parent).setOnClickListener { homeView.context.startPlayer(errorStation) }
        // A snackbar with the error message is shown on every call that carries an Error state.
        homeView.findViewById<CoordinatorLayout>(R.id.home_parent).snack(homeView.string(R.string.player_error, playerState.message))
      }
      else -> Unit
    }

    // Loading and Playing show the stop icon, and every other state, Initial included, shows the
    // play icon.
    when (playerState) {
      is Loading, is Playing ->
        homeView.findViewById<ImageView>(R.id.home_player_play_pause).setImageResource(R.drawable.ic_round_stop_24px)
      else ->
        homeView.findViewById<ImageView>(R.id.home_player_play_pause).setImageResource(R.drawable.ic_round_play_arrow_24px)
    }

    // During loading, the progress bar replaces the play/pause icon.
    homeView.findViewById<ImageView>(R.id.home_player_play_pause).beGoneIf(playerState is Loading)
    homeView.findViewById<ProgressBar>(R.id.home_player_progressbar).beVisibleIf(playerState is Loading)
    // The close button appears only for paused, stopped and error states, so it stays hidden on
    // Initial, Loading and Playing.
    homeView.findViewById<FrameLayout>(R.id.home_player_close_parent).beVisibleIf(playerState is Paused || playerState is Stopped || playerState is Error)
    homeView.findViewById<FrameLayout>(R.id.home_player_close_parent).setOnClickListener {
      // Close acts on the stored last played station rather than the station in the current state,
      // and does nothing when none is stored.
      homeView.settingsLastPlayed?.let {
        stopPlayer(homeView.context, it)
      }
    }

    // A tap anywhere on the bar opens the player screen for the last played station, if one is
    // stored.
    homeView.findViewById<FrameLayout>(R.id.home_player_parent).setOnClickListener {
      homeView.settingsLastPlayed?.let {
        homeView.gotoPlayer(it)
      }
    }

    // Marking the metadata text as selected lets it scroll when its layout uses marquee
    // ellipsizing.
    homeView.findViewById<TextView>(R.id.home_player_radio_meta).isSelected = true
  }
}
