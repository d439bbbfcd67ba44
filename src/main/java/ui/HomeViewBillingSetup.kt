/*
 * Once the Play services check completes, builds a billing client with an empty purchase listener
 * and starts its connection. If the check failed, it only shows a toast and no client is created.
 */
package ui

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import extensions.activity
import extensions.toast

class HomeViewBillingSetup(
    val observer: HomeViewBillingObserver
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            // The client is stored in the shared box before connecting, because the state listener
            // reads it from there and not from this call.
            observer.billingClient.element = BillingClient.newBuilder(observer.view.activity)
                .enablePendingPurchases()
                .setListener(PurchasesUpdatedListener { _, _ -> })
                .build()
            observer.billingClient.element?.startConnection(HomeViewBillingStateListener(this))
        } else {
            observer.view.activity.toast("Play services outdated, please update...")
        }
    }
}
