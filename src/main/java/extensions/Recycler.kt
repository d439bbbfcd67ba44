/*
 * Builds a list item whose attach action does nothing; show runs on each bind.
 */
package extensions

import android.view.View

fun showAs(layoutId: Int, data: Any? = null, show: View.() -> Unit) =
    ListItem(layoutId, show, { }, data)
