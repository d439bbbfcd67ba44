/*
 * Loads the banner ad in the view once the host lifecycle reaches the event given to the observer.
 * onCreateObserver ties it to ON_CREATE.
 */
package ui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

internal fun onCreateObserver(view: View) = HomeViewAdObserver(Lifecycle.Event.ON_CREATE, view)

class HomeViewAdObserver(
    private val event: Lifecycle.Event,
    private val view: View
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, currentEvent: Lifecycle.Event) {
        if (event == currentEvent) {
            try {
                // Any failure to find the view or load the ad is caught and printed, so the screen
                // keeps running without an ad.
                view.findViewById<AdView>(R.id.google_ad).loadAd(AdRequest.Builder().build())
            } catch (e: Throwable) { e.printStackTrace() }
        }
    }
}
