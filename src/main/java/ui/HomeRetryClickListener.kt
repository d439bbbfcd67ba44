/*
 * Retry button handler that asks for the radio list again.
 */
package ui

import android.view.View

import core.GetRadios
import core.send

class HomeRetryClickListener : View.OnClickListener {

	override fun onClick(v: View?) {
		send(GetRadios)
	}
}
