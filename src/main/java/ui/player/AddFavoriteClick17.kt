package ui.player

import android.view.View
import core.AddFavorite
import core.Station
import core.send

/**
 * Adds the station given at construction to favorites; the clicked view is ignored.
 */
class AddFavoriteClick17(private val station: Station) : View.OnClickListener {
    override fun onClick(view: View) {
        send(AddFavorite(station))
    }
}
