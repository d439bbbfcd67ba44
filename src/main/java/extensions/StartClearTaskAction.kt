/*
 * Singleton callable as a function that takes an Intent and returns nothing.
 */
package extensions

import android.content.Intent

object StartClearTaskAction : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.apply {
        }
    }
}
