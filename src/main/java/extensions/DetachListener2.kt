package extensions

import android.view.View

/**
 * Called when a view is detached from a window
 */

class DetachListener2(private val onDetach: () -> Unit) : View.OnAttachStateChangeListener {
    /**
     * Attaching is ignored; only a detach from a window runs onDetach.
     */
    override fun onViewDetachedFromWindow(view: View) = onDetach()

    override fun onViewAttachedToWindow(view: View) {}
}
