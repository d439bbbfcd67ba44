/*
 * Handles taps on the player toolbar menu. Search, chromcast and settings open other screens.
 * Share and report first get the current station through playerValue.
 */
package ui.player

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.server
import extensions.activity
import extensions.shareLink
import extensions.string
import support.reportStation
import ui.startPremiumActivity
import ui.startSearchActivity
import ui.startSettingsActivity

internal class PlayerMenuListener(
    private val outer: PlayerViewAttached
) : Toolbar.OnMenuItemClickListener {

  /**
   * Returns true for every item, including unknown ids, which fall through the when and do
   * nothing.
   */
  override fun onMenuItemClick(
      item: MenuItem
  ) = true.also { _ ->
    when (item.itemId) {
      R.id.search -> outer.view.startSearchActivity()

      R.id.share -> {
        // The shared link is server followed by "?" and the station id's value; the Disposable
        // that playerValue returns is not kept.
        outer.view.playerValue { station ->
          "$server?${station.id.value}"
              .let {
                outer.view.activity.shareLink(it, outer.view.string(R.string.home_share_listen, station.name))
              }
        }
      }

      R.id.report -> {
        outer.view.playerValue { station ->
          outer.view.reportStation(station)
        }

      }

      // The chromcast item opens the premium screen.
      R.id.chromcast -> outer.view.startPremiumActivity()
      R.id.settings -> outer.view.startSettingsActivity()
    }
  }
}
