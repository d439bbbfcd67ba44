/*
 * Purchases-updated callback that discards the result and the purchase list, even when the list is
 * null.
 */
package ui

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

object HomePurchasesListener : PurchasesUpdatedListener {

	override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
		return
	}
}
