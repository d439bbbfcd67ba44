/*
 * Holds the player screen's view wiring as top-level functions. A volume slider is tied directly
 * to the music stream. The station thumbnail is bound to the combined metadata and album-cover
 * streams, and two connectivity bottom sheets are built and shown at once. playerValue narrows the
 * player-state stream to states that carry a station, stops listening when the activity is
 * destroyed, and hands that station to a callback on the main thread. The toolbar menu listener
 * uses it for share and report.
 */
package ui.player

import android.app.Activity
import android.content.Context.AUDIO_SERVICE
import android.content.Intent
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.media.AudioManager
import android.media.AudioManager.FLAG_PLAY_SOUND
import android.media.AudioManager.STREAM_MUSIC
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import core.DEFAULT_COVER
import core.PlayerState
import core.Station
import core.albumCover
import core.metaData
import core.playerState
import core.rx
import core.state
import extensions.NetworkData
import extensions.activity
import extensions.beVisibleIf
import extensions.inflate
import extensions.latest
import extensions.load
import extensions.loadWithSize
import extensions.takeOne
import extensions.whenAttached
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import ui.settingsShowVolume
import io.reactivex.android.schedulers.AndroidSchedulers

fun playerView(view: View) {
  view.whenAttached(PlayerViewAttached(view))
}

fun volumeSlider(view: View) {
  // The slider parent is visible only when the volume setting is on and the screen is either
  // landscape or the isTablet resource is true; for example, a portrait phone with the setting on
  // gives false.
  view.findViewById<LinearLayout>(R.id.player_volume_slider_parent).beVisibleIf(
      view.settingsShowVolume && (view.resources.configuration.orientation == ORIENTATION_LANDSCAPE || view.resources.getBoolean(
          R.bool.isTablet)))

  val audio = view.activity.getSystemService(AUDIO_SERVICE) as AudioManager
  val currentVolume = audio.getStreamVolume(STREAM_MUSIC)
  val maxVolume = audio.getStreamMaxVolume(STREAM_MUSIC)

  // The bar's range mirrors the music stream, with max equal to the stream maximum and progress
  // starting at the current volume, so each bar step is one volume step.
  view.findViewById<SeekBar>(R.id.player_volume_slider).apply {
    max = maxVolume
    // Progress is set before the listener is attached, so this initial value does not call
    // setStreamVolume.
    progress = currentVolume

    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      // fromUser is ignored, so every progress change sets the stream volume, and FLAG_PLAY_SOUND
      // asks the system to play a feedback sound.
      override fun onProgressChanged(
          seekBar: SeekBar?,
          progress: Int,
          fromUser: Boolean
      ) = audio.setStreamVolume(STREAM_MUSIC, progress, FLAG_PLAY_SOUND)

      override fun onStartTrackingTouch(seekBar: SeekBar?) {
        /*do nothing*/
      }

      override fun onStopTrackingTouch(seekBar: SeekBar?) {
        /*do nothing*/
      }
    })
  }
}

fun playerItem(view: View, station: Station) {
  view.whenAttached {
    // distinctUntilChanged drops repeated metadata/cover pairs, so images reload only when the
    // pair actually changes.
    latest(state.metaData.rx, state.albumCover.rx)
        .distinctUntilChanged()
        .bindUntilDetached { (meta, cover) ->
          // Blank or missing covers fall back to the default one
          val stationCover = cover[meta[station]]
              .let { if (it is NetworkData.Value) it.value.cover?.takeIf { c -> c.isNotBlank() } ?: DEFAULT_COVER else DEFAULT_COVER }

          // The cover comes from the cover map keyed by this station's metadata entry and is
          // loaded at 1000 by 1000.
          view.findViewById<SimpleDraweeView>(R.id.player_thumbnail).loadWithSize(stationCover, 1000, 1000)
          view.findViewById<SimpleDraweeView>(R.id.player_radio_icon).load(station.icon)
        }
  }
}

/**
 * Builds and immediately shows the sheet, so the caller gets back a dialog that is already on
 * screen.
 */
fun View.wifiRestrictionBottomSheet(): BottomSheetDialog {
  val view = this
  return BottomSheetDialog(view.activity).apply {
    setContentView(view.inflate(R.layout.wifi_restriction) {
      findViewById<FrameLayout>(R.id.net_warning_dismiss)
          .setOnClickListener { this@apply.dismiss() }

      findViewById<MaterialButton>(R.id.net_warning_settings)
          .setOnClickListener {
            (it.context as Activity).apply {
              // The current activity is finished with no transition animation before the
              // connectivity screen is opened.
              finish()
              overridePendingTransition(0, 0)
            }

            // On Android 10 (Q) and later the inline internet-connectivity panel opens; earlier
            // versions open the full wireless settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              context.startActivity(Intent(
                  android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY))
            } else {
              context.startActivity(Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS))
            }
          }
    })

    // Forces the sheet to STATE_EXPANDED when it shows, so its content is not left partly
    // collapsed.
    setOnShowListener {
      (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
          ?.let { sheet -> BottomSheetBehavior.from(sheet).apply { state = STATE_EXPANDED } }
    }

    show()
    // Set after show(), so it affects how the sheet later animates out when it is dismissed.
    dismissWithAnimation = true
  }
}

/**
 * Follows the same build-and-show pattern as the Wi-Fi sheet, but has only a dismiss button.
 */
fun View.offlineBottomSheet(): BottomSheetDialog {
  val view = this
  return BottomSheetDialog(view.activity).apply {
    setContentView(view.inflate(R.layout.offline) {
      findViewById<FrameLayout>(R.id.offline_warning_dismiss)
          .setOnClickListener { this@apply.dismiss() }
    })

    setOnShowListener {
      (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
          ?.let { sheet -> BottomSheetBehavior.from(sheet).apply { state = STATE_EXPANDED } }
    }

    show()
    dismissWithAnimation = true
  }
}


/**
 * Returns the Disposable from takeOne, which a caller can use to cancel before a station arrives.
 */
fun View.playerValue(
    action: (Station) -> Unit
): Disposable {
  val view = this
  // Player state until the activity is destroyed, skipping the initial state
  val observable = state.playerState.rx
      .takeUntil(Observable.create<Unit> { emitter ->
        // Emits on ON_DESTROY, which ends the state stream for this activity. The observer is
        // removed once the stream ends, so repeated calls don't leave observers behind.
        val observer = LifecycleEventObserver { _, currentEvent ->
          if (currentEvent == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
        }
        view.activity.lifecycle.addObserver(observer)
        emitter.setCancellable { view.activity.lifecycle.removeObserver(observer) }
      })
      .filter { it != PlayerState.Initial }
      .observeOn(AndroidSchedulers.mainThread())

  return observable.takeOne {
    // Only Loading, Playing, Paused, Stopped and Error pass a station to action; any other state
    // does nothing.
    when (it) {
      is PlayerState.Loading -> action(it.station)
      is PlayerState.Playing -> action(it.station)
      is PlayerState.Paused -> action(it.station)
      is PlayerState.Stopped -> action(it.station)
      is PlayerState.Error -> action(it.station)
      else -> {}
    }
  }
}

fun View.startPlayerActivity() = context.startActivity(
    Intent(context, PlayerActivity::class.java)
)
