package ui.player

import android.view.View
import core.AddFavorite
import core.Station
import core.send

class AddFavoriteClick22(private val station: Station) : View.OnClickListener {
    override fun onClick(view: View) {
        // Adds the station given at construction to favorites; the clicked view is ignored.
        send(AddFavorite(station))
    }
}
