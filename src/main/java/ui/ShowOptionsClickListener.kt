/*
 * Opens a station options popup on click, anchored to the given anchor or, when that is null, to
 * the clicked view. The popup gets its menu resource, an OptionsMenuListener for item clicks, and
 * a FavoritesCallback that the favourites state uses to set the favourite items.
 */
package ui

import android.view.View
import android.widget.PopupMenu

import core.Station
import core.favorites
import core.state

import extensions.value

class ShowOptionsClickListener(
    val clickedView: View,
    private val anchor: View?,
    private val menuRes: Int,
    val showOptionsView: View,
    val station: Station,
    val stationCopy: Station
): View.OnClickListener {
    /**
     * A new popup is built on every click, and it always uses clickedView's context, not the view
     * passed in.
     */
    override fun onClick(view: View) {
        clickedView.context.also { context ->
            PopupMenu(
                context,
                anchor ?: clickedView
            ).apply {
                menuInflater.inflate(menuRes, menu)
                setOnMenuItemClickListener(OptionsMenuListener(menu = this, outer = this@ShowOptionsClickListener))
            }.also { popup ->
                state.favorites.value(FavoritesCallback(popup, outer =  this@ShowOptionsClickListener))
                popup.show()
            }
        }
    }
}
