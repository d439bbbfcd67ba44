/*
 * Clicking builds and shows a new popup menu whose item selections are passed to the actions
 * callback.
 */
package extensions

import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes

class PopupClickListener4(
    private val host: View,
    private val anchor: View?,
    @MenuRes private val menuRes: Int,
    private val actions: (PopupMenu, Int) -> Unit,
    private val popUpActions: PopupMenu.() -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        PopupMenu(host.context, anchor ?: host)
            .apply {
                menuInflater.inflate(menuRes, menu)
                // The listener reports each item click as consumed by returning true, after
                // handing actions the popup and item id.
                setOnMenuItemClickListener {
                    actions(this, it.itemId)
                    true
                }
                popUpActions()
                show()
            }
    }
}
