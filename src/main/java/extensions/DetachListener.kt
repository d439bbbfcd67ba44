package extensions

import android.view.View

/**
 * Called when a view is detached from a window
 */
class DetachListener(private val onDetach: () -> Unit) : View.OnAttachStateChangeListener {
    override fun onViewDetachedFromWindow(view: View) = onDetach()

    /**
     * Attach events do nothing; the callback runs on each detach.
     */
    override fun onViewAttachedToWindow(view: View) {}
}
