/*
 * Handles completion of a Void task by fetching the shared CastContext into a shared holder and
 * wiring casting around it. A cast state listener shows or hides the toolbar's media route item,
 * and a CastPlayer built on that context waits for a cast session. When a session becomes
 * available it describes the current station as Cast metadata, loads the station's last stream as
 * a single queue item and sends PlayerStop. A failed task, or any error during setup, ends in a
 * toast and no casting.
 */
package ui.player

import android.net.Uri
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.common.images.WebImage
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import core.PlayerStop
import core.send
import extensions.activity
import extensions.toast
import kotlin.jvm.internal.Ref

class CastSetupListener(
  private val view: View,
  private val castContext: Ref.ObjectRef<CastContext?>
) :
  OnCompleteListener<Void> {
  override fun onComplete(task: Task<Void>) {
    // An unsuccessful task skips all setup, so the holder keeps whatever it held before.
    if (task.isSuccessful) {
      try {
        castContext.element = CastContext.getSharedInstance(view.activity)
        castContext.element?.apply {
          addCastStateListener {
            val item =
              view.findViewById<Toolbar>(R.id.player_toolbar)
                .menu
                .findItem(R.id.media_route)
            // The item is hidden only for NO_DEVICES_AVAILABLE; every other cast state, including
            // connected, shows it, and a menu without the item changes nothing.
            item?.isVisible = it != CastState.NO_DEVICES_AVAILABLE
          }
        }
        // Asks the activity to rebuild its options menu after the context is set.
        view.activity.invalidateOptionsMenu()
        castContext.element?.apply {
          CastPlayer(this).apply {
            setSessionAvailabilityListener(
              object : SessionAvailabilityListener {
                override fun onCastSessionAvailable() {
                  view.playerValue { station ->

                    val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK).apply {
                      putString(MediaMetadata.KEY_TITLE, station.name)
                      putString(MediaMetadata.KEY_ALBUM_ARTIST, station.desc)
                      putString(MediaMetadata.KEY_SUBTITLE, station.url)
                      addImage(WebImage(Uri.parse(station.icon)))
                    }

                    // Only the last stream link is cast; mediaInfo is null when the station has no
                    // streams or that link is null.
                    val mediaInfo: MediaInfo? =
                      station.streams
                        .lastOrNull()
                        ?.link
                        ?.let { url ->
                          MediaInfo.Builder(url)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType("audio")
                            .setMetadata(mediaMetadata).build()
                        }

                    val mediaQueueItem = MediaQueueItem.Builder(mediaInfo).build()

                    // Start at the first item, from the beginning, without repeating
                    loadItems(
                      arrayOf(mediaQueueItem),
                      0,
                      0L,
                      Player.REPEAT_MODE_OFF
                    )

                    // PlayerStop is sent for the same station right after the load is requested.
                    send(PlayerStop(station))
                  }
                }

                override fun onCastSessionUnavailable() {
                  view.toast("Cast session unavailable")
                }
              }
            )
          }
        }
      } catch (e: Throwable) {
        // Any Throwable, for example from getSharedInstance, is printed and reported as outdated
        // Play services.
        e.printStackTrace()
        view.activity.toast("Play services outdated, please update")
      }
    } else view.activity.toast("Play services outdated or missing, please install or update")
  }
}
