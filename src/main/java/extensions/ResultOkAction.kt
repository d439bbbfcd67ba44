package extensions

import android.content.Intent

/**
 * A private function object that accepts an Intent and does nothing with it.
 */
private object ResultOkAction : (Intent) -> Unit { override fun invoke(intent: Intent) = Unit }
