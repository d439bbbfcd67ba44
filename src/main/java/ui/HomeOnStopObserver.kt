/*
 * Ends the shared billing connection when the observed lifecycle reaches the stop event. The
 * client sits in a shared ObjectRef, so clearing it here is seen by every holder of that
 * reference.
 */
package ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.android.billingclient.api.BillingClient

import kotlin.jvm.internal.Ref

/**
 * Builds an observer that reacts only to ON_STOP.
 */
internal fun onStopObserver(billingClient: Ref.ObjectRef<BillingClient?>) = HomeOnStopObserver(Lifecycle.Event.ON_STOP, billingClient)

class HomeOnStopObserver(private val event: Lifecycle.Event,
	                         private val billingClient: Ref.ObjectRef<BillingClient?>) : LifecycleEventObserver {

	override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
		if (this.event == event) {
			try {
				billingClient.element?.endConnection()
				// Clearing the reference makes a later stop event a no-op.
				billingClient.element = null
			} catch (e: Exception) {
				// If endConnection throws, the assignment above is skipped and the reference still
				// holds the client.
				e.printStackTrace()
			}
		}
	}
}
