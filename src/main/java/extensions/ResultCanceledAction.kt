package extensions

import android.content.Intent

/**
 * A private no-op handler that takes an Intent and ignores it.
 */
private object ResultCanceledAction : (Intent) -> Unit { override fun invoke(intent: Intent) = Unit }
