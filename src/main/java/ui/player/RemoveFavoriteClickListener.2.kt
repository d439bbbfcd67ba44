package ui.player

import android.view.View
import core.RemoveFavorite
import core.Station
import core.send

class RemoveFavoriteClickListener(
    private val station: Station
) : View.OnClickListener {
    /**
     * Only sends RemoveFavorite for the station fixed at construction; v is unused.
     */
    override fun onClick(v: View?) = send(RemoveFavorite(station))
}
