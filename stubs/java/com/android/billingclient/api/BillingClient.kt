// Stand-in for the Play Billing Library 3.x (the Play Store's billing service is not available here): only what
// the app calls. It ANSWERS UNPAID: the connection succeeds, there are no purchases, the subscriptions asked for
// are listed with a price, and a purchase flow ends cancelled (USER_CANCELED, no purchases). Answers come on the
// main thread, as the real client's do. Only test code may make it paid, by filling BillingClient.purchases.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    private val main = Handler(Looper.getMainLooper())

    fun startConnection(stateListener: BillingClientStateListener) {
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() = Unit

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(purchases.toMutableList())

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        main.post { responseListener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        val details = params.skus.map { SkuDetails(it, params.type, "€1.99") }.toMutableList()
        main.post { responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    /** The flow "opens" (OK); the purchase then ends cancelled by the user, with no purchase. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val SUBS = "subs"
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** The account's purchases: empty (unpaid). For TEST code only, to act as a subscriber. */
        @JvmStatic
        @Volatile
        var purchases: List<Purchase> = emptyList()
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(
    val sku: String,
    val purchaseToken: String,
    val purchaseState: Int = PurchaseState.PURCHASED,
    val isAutoRenewing: Boolean = true,
    isAcknowledged: Boolean = false
) {
    var isAcknowledged = isAcknowledged
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val purchasesList: MutableList<Purchase>?)
}

class SkuDetails(val sku: String, val type: String, val price: String)

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder internal constructor() {
        private var skus = listOf<String>()
        private var type = BillingClient.SkuType.SUBS
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
