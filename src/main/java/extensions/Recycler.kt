package extensions

import android.view.View

infix fun Int.showAs(show: (View) -> Unit) = showAs(null, show)

/**
 * The layout id becomes the view type, and the attached callback does nothing.
 */
fun Int.showAs(data: Any? = null, show: (View) -> Unit) =
    ListItem(this, show, { _, _ -> }, data)
