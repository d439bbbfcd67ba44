package ui.player

import android.view.View
import core.RemoveFavorite
import core.Station
import core.send

/**
 * Removes the station given at construction from favorites; the clicked view is ignored.
 */
class RemoveFavoriteClick16(private val station: Station) : View.OnClickListener {
    override fun onClick(view: View) {
        send(RemoveFavorite(station))
    }
}
