/*
 * Each click creates a new popup menu, fills it from the resource, wires item clicks to actions,
 * and shows it.
 */
package extensions

import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes

class PopupClickListener3(
    private val host: View,
    private val anchor: View?,
    @param:MenuRes private val menuRes: Int,
    private val actions: (PopupMenu, Int) -> Unit,
    private val popUpActions: PopupMenu.() -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Anchors the popup to anchor when one is given, else to host; host's context is used in
        // both cases.
        PopupMenu(host.context, anchor ?: host)
            .apply {
                menuInflater.inflate(menuRes, menu)
                setOnMenuItemClickListener {
                    actions(this, it.itemId)
                    true
                }
                popUpActions()
                show()
            }
    }
}
