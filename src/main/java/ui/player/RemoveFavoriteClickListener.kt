/*
 * Click listener that sends RemoveFavorite for the station given at construction, whichever view
 * was clicked.
 */
package ui.player

import android.view.View
import core.RemoveFavorite
import core.Station
import core.send

class RemoveFavoriteClickListener(private val station: Station) : View.OnClickListener {
  override fun onClick(view: View) {
    send(RemoveFavorite(station))
  }
}
