package extensions

import android.view.View

/**
 * Called when a view is attached to a window
 */
class AttachListener(private val onAttach: () -> Unit) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) = onAttach()

    /**
     * Detach events do nothing; the callback runs on each attach.
     */
    override fun onViewDetachedFromWindow(view: View) {}
}
