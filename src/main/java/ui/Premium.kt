/*
 * Builds the premium subscription screen once the view is attached. The app bar shadow fades as
 * the bar collapses, and the up arrow closes the screen. On every activity start it asks Play
 * services to become available, connects a billing client, queries the subscription product and
 * wires the buy button to launch the purchase flow. Purchase outcomes become PremiumUpdate
 * messages through send, and the buy button's visibility follows state.premiumActive. The
 * billingClient variable is shared by the start and stop observers: the start observer creates it,
 * and the stop observer ends and clears it.
 */
package ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import core.PremiumState
import core.PremiumUpdate
import core.premiumActive
import core.send
import core.state
import extensions.activity
import extensions.beVisibleIf
import extensions.finish
import extensions.toast
import extensions.whenAttached
import kotlin.math.abs

internal fun View.premiumView(savedInstanceState: Bundle?) {
    whenAttached {
        // Declared outside both lifecycle observers so the ON_STOP observer can end the connection
        // the ON_START observer opened; null means no client is currently held.
        var billingClient: BillingClient? = null

        // Fade the shadow out as the app bar collapses
        findViewById<AppBarLayout>(R.id.premium_appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, i: Int ->
            val offset: Float = abs(i / appBarLayout!!.totalScrollRange.toFloat())
            // The offset runs from 0 when expanded to -totalScrollRange when fully collapsed, so
            // the ratio lies in 0..1; for example, i = -50 with a range of 200 gives offset 0.25
            // and shadow alpha 0.75.
            findViewById<View>(R.id.premium_shadow).alpha = 1f - offset
        })

        findViewById<ImageView>(R.id.premium_home_up).setOnClickListener { finish() }

        // Fires on each ON_START, so every return to the foreground builds a fresh client after
        // the ON_STOP observer below has discarded the previous one.
        activity.lifecycle.addObserver(LifecycleEventObserver { source: LifecycleOwner?, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_START) {
                val googleApi: GoogleApiAvailability = GoogleApiAvailability.getInstance()
                // This may prompt the user to install or update Play services; billing setup only
                // happens if the returned task succeeds.
                googleApi.makeGooglePlayServicesAvailable(activity)
                    .addOnCompleteListener { task: Task<Void?> ->
                        if (task.isSuccessful) {
                            // The purchases listener gets the outcome of purchase flows:
                            // SUBSCRIBED needs an OK response and at least one purchase that is
                            // both auto-renewing and PURCHASED, so a cancel, an error, an empty
                            // list or a still-pending purchase all send FREE.
                            billingClient = BillingClient.newBuilder(activity)
                                .enablePendingPurchases()
                                .setListener { billingResult: BillingResult,
                                               purchases: MutableList<Purchase>? ->
                                    // Any completed auto-renewing purchase means an active subscription
                                    if (purchases != null &&
                                        billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                                        purchases.isNotEmpty() && purchases.any { purchase: Purchase ->
                                            purchase.isAutoRenewing &&
                                                purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                                        }
                                    ) {
                                        send(PremiumUpdate(PremiumState.SUBSCRIBED))
                                    } else {
                                        send(PremiumUpdate(PremiumState.FREE))
                                    }
                                }.build()
                            // onBillingServiceDisconnected is empty, so a dropped connection is
                            // not reopened until the next ON_START builds a new client.
                            billingClient?.startConnection(object : BillingClientStateListener {
                                override fun onBillingServiceDisconnected() {}

                                override fun onBillingSetupFinished(billingResult: BillingResult) {
                                    // Only a successful setup goes on to query products; any other
                                    // response code just shows its debug message.
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                        try {
                                            billingClient?.let { client: BillingClient ->
                                                val skuDetailsParams = SkuDetailsParams.newBuilder()
                                                skuDetailsParams.setSkusList(
                                                    listOf("pro_version_2")
                                                ).setType(BillingClient.SkuType.SUBS)
                                                // Asks for the subscription details of
                                                // "pro_version_2"; the buy button only gets its
                                                // click handler when this returns at least one
                                                // entry.
                                                client.querySkuDetailsAsync(
                                                    skuDetailsParams.build(),
                                                    SkuDetailsResponseListener { billingResult, skuDetailsList ->
                                                        if (billingResult.responseCode
                                                            == BillingClient.BillingResponseCode.OK
                                                            && skuDetailsList != null && skuDetailsList.isNotEmpty()
                                                        ) {
                                                            // billingClient is read again when the button is
                                                            // tapped, not when the handler is set, so after
                                                            // ON_STOP clears it the call is skipped and the null
                                                            // result leads to the error toast.
                                                            findViewById<MaterialButton>(R.id.premium_buy).setOnClickListener { view: View? ->
                                                                val billingFlowParams =
                                                                    billingClient?.launchBillingFlow(
                                                                        activity,
                                                                        BillingFlowParams.newBuilder()
                                                                            .setSkuDetails(
                                                                                skuDetailsList.first()
                                                                            )
                                                                            .build()
                                                                    )

                                                                // A null result means no client was available; a
                                                                // non-OK code means the purchase screen could not be
                                                                // opened.
                                                                if (billingFlowParams == null ||
                                                                    billingFlowParams.responseCode != BillingClient.BillingResponseCode.OK
                                                                ) {
                                                                    activity.toast(
                                                                        ("Error - billingFlow "
                                                                            + billingFlowParams?.debugMessage)
                                                                    )
                                                                }
                                                            }
                                                        } else {
                                                            // A failed or empty product query is treated as not
                                                            // subscribed, and the response code and message are
                                                            // shown.
                                                            send(PremiumUpdate(PremiumState.FREE))
                                                            activity.toast(
                                                                "BillingResponse = ${billingResult.debugMessage} - ${billingResult.responseCode} "
                                                            )
                                                        }
                                                    })
                                            }
                                        } catch (e: Exception) {
                                            // Exceptions from building or sending the query are
                                            // printed and shown as a toast instead of being
                                            // rethrown.
                                            e.printStackTrace()
                                            activity.toast(e.message.toString())
                                        }
                                    } else {
                                        activity.toast("Error: ${billingResult.debugMessage}")
                                    }
                                }
                            })
                        } else {
                            // With Play services unavailable, no billing client is created, so
                            // billingClient stays null for this start.
                            activity.toast("Play services outdated, please update...")
                        }
                    }
            }
        })

        // Ending and nulling the client on ON_STOP lets the next ON_START create a new one.
        activity.lifecycle.addObserver(LifecycleEventObserver { source: LifecycleOwner?, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_STOP) {
                try {
                    billingClient?.endConnection()
                    billingClient = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // The buy button is visible only while the premium state is FREE, so a SUBSCRIBED update
        // from the purchase listener hides it.
        bindUntilDetached(state.premiumActive) {
            findViewById<MaterialButton>(R.id.premium_buy).beVisibleIf(it == PremiumState.FREE)
        }
    }
}

/**
 * Starts PremiumActivity using the view's own context.
 */
fun View.startPremiumActivity() {
    context.startActivity(
        Intent(
            context,
            PremiumActivity::class.java
        )
    )
}
