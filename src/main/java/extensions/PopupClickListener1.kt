/*
 * On each click, builds a fresh popup menu from a menu resource, sends item clicks to a callback,
 * then shows the menu.
 */
package extensions

import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes

class PopupClickListener1(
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
                    // Returning true marks every item click as handled; actions receives this
                    // popup and the clicked item's id.
                    setOnMenuItemClickListener {
                        actions(this, it.itemId)
                        true
                    }
                    popUpActions()
                    show()
                }
    }
}
