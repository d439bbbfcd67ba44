/*
 * Replaces a toolbar menu, routes item clicks by id, and configures single items.
 */
package extensions

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

fun Toolbar.applyMenu(resource: Int, actions: (Int) -> Unit) {
    this.menu.clear()
    this.inflateMenu(resource)
    // Returning true marks every click as handled.
    this.setOnMenuItemClickListener { actions(it.itemId); true }
}

fun Toolbar.item(id: Int, action: MenuItem.() -> Unit): MenuItem? {
    return this.menu.findItem(id)?.also(action)
}
