package extensions

import android.view.View

/**
 * Called when a view is detached from a window
 */

class DetachListener3(private val onDetach: () -> Unit) : View.OnAttachStateChangeListener {
    /**
     * Attach events have no effect; onDetach runs on every detach.
     */
    override fun onViewDetachedFromWindow(view: View) = onDetach()

    override fun onViewAttachedToWindow(view: View) {}
}
