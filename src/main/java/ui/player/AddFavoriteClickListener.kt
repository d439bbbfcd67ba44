/*
 * On each click, sends an AddFavorite event carrying the held station; the clicked view is
 * ignored.
 */
package ui.player

import android.view.View
import core.AddFavorite
import core.Station
import core.send

class AddFavoriteClickListener(
    private val station: Station
) : View.OnClickListener {
    override fun onClick(v: View?) = send(AddFavorite(station))
}
