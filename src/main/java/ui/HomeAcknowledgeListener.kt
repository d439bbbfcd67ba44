/*
 * Billing acknowledge callback that ignores every result it is given.
 */
package ui

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object HomeAcknowledgeListener : AcknowledgePurchaseResponseListener {

	override fun onAcknowledgePurchaseResponse(result: BillingResult) {
		return
	}
}
