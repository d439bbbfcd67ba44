/*
 * A view click listener that inflates a menu resource into a new popup menu, hooks up item clicks,
 * and displays it.
 */
package extensions

import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes

class PopupClickListener5(
    private val host: View,
    private val anchor: View?,
    @param:MenuRes private val menuRes: Int,
    private val actions: (PopupMenu, Int) -> Unit,
    private val popUpActions: PopupMenu.() -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        PopupMenu(host.context, anchor ?: host)
            .apply {
                menuInflater.inflate(menuRes, menu)
                setOnMenuItemClickListener {
                    actions(this, it.itemId)
                    true
                }
                // The caller's configuration block runs on the popup before show, after the menu
                // items already exist.
                popUpActions()
                show()
            }
    }
}
