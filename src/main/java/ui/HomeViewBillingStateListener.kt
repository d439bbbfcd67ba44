/*
 * When the billing connection finishes, queries the subscription purchases, acknowledges those not
 * yet acknowledged, and publishes the resulting premium state with send.
 */
package ui

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import core.PremiumState
import core.PremiumUpdate
import core.send

class HomeViewBillingStateListener(
    private val setup: HomeViewBillingSetup
) : BillingClientStateListener {
    /**
     * A disconnect is ignored, with no reconnect and no change to the premium state.
     */
    override fun onBillingServiceDisconnected() = Unit

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A missing client or purchase list counts as no purchases. Only PURCHASED entries are
            // kept, so pending purchases are neither acknowledged nor counted.
            val purchases = (setup.observer.billingClient.element?.queryPurchases(BillingClient.SkuType.SUBS)?.purchasesList ?: emptyList())
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            purchases.filter { !it.isAcknowledged }.forEach {
                // Results of acknowledging are ignored, and sending the premium state does not
                // wait for them.
                setup.observer.billingClient.element?.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build(),
                    AcknowledgePurchaseResponseListener { }
                )
            }
            // At least one purchased subscription must be auto-renewing. One purchased
            // subscription with auto-renew turned off gives FREE.
            if (purchases.any { it.isAutoRenewing }) send(PremiumUpdate(PremiumState.SUBSCRIBED))
            else send(PremiumUpdate(PremiumState.FREE))
        } else {
            // Any response code other than OK publishes FREE.
            send(PremiumUpdate(PremiumState.FREE))
        }
    }
}
