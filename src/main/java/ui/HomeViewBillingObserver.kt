/*
 * Starts the billing setup when the host lifecycle reaches the observer's event, ON_START when
 * built by onStartObserver. It first asks Play services to become available in the view's
 * activity, then passes the result to HomeViewBillingSetup. The created client is written into the
 * shared Ref box, so the caller that supplied the box can reach it.
 */
package ui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.common.GoogleApiAvailability
import extensions.activity
import kotlin.jvm.internal.Ref
import com.android.billingclient.api.BillingClient

internal fun onStartObserver(view: View, billingClient: Ref.ObjectRef<BillingClient?>) =
    HomeViewBillingObserver(Lifecycle.Event.ON_START, view, billingClient)

class HomeViewBillingObserver(
    private val event: Lifecycle.Event,
    val view: View,
    val billingClient: Ref.ObjectRef<BillingClient?>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, currentEvent: Lifecycle.Event) {
        if (event == currentEvent) {
            // This runs on every matching event, so each ON_START checks again and builds a new
            // client.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(view.activity)
                .addOnCompleteListener(HomeViewBillingSetup(this))
        }
    }
}
