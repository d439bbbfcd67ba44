/*
 * A click listener that inflates, configures and shows a new popup menu each time it is clicked.
 */
package extensions

import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes

class PopupClickListener2(
    private val host: View,
    private val anchor: View?,
    private @MenuRes val menuRes: Int,
    private val actions: (PopupMenu, Int) -> Unit,
    private val popUpActions: PopupMenu.() -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PopupMenu(host.context, anchor ?: host)
            .apply {
                menuInflater.inflate(menuRes, menu)
                setOnMenuItemClickListener {
                    actions(this, it.itemId); true
                }
                // Runs after inflation and before show, so the caller's block can change the
                // inflated items or popup settings.
                popUpActions()
                show()
            }
    }
}
