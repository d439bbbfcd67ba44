/*
 * A public no-op popup menu action that ignores the menu it receives.
 */
package extensions

import android.widget.PopupMenu

object PopupMenuAction : (PopupMenu) -> Unit { override fun invoke(menu: PopupMenu) {} }
