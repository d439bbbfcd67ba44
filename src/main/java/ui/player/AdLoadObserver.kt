/*
 * Requests a banner ad for the outer view's google_ad slot when the lifecycle event given at
 * construction arrives, and ignores every other event.
 */
package ui.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

internal class AdLoadObserver(
    private val event: Lifecycle.Event,
    private val outer: PlayerViewAttached
) : LifecycleEventObserver {

  override fun onStateChanged(
      source: LifecycleOwner,
      currentEvent: Lifecycle.Event
  ) {
    if (event == currentEvent) {
      // Any throwable from the lookup or the load is printed and swallowed, so it never escapes
      // the lifecycle callback.
      try {
        outer.view.findViewById<AdView>(R.id.google_ad)
            .loadAd(AdRequest.Builder().build())
      } catch (e: Throwable) {
        e.printStackTrace()
      }
    }
  }
}
