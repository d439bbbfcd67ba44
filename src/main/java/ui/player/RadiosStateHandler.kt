/*
 * Turns radio list state into the player's thumbnail pager. A Null state requests the list with
 * GetRadios; a Value state picks the favorite stations and puts the current station in front when
 * it is not a favorite. Page selections are published to selectedStations. A layout listener caps
 * the pager's height when it is at least as tall as it is wide. When the current station is a
 * favorite, the pager opens on it.
 */
package ui.player

import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.GetRadios
import core.Station
import core.Stations
import core.favorites
import core.rx
import core.send
import core.state
import extensions.NestedScope
import extensions.NetworkData
import extensions.onPageSelectedListener
import extensions.px
import extensions.takeOne
import io.reactivex.subjects.PublishSubject
import support.showSwipeFavoritesWizardBottomSheet

class RadiosStateHandler(
  private val view: View,
  private val selectedStations: PublishSubject<Station>
) : Function2<NestedScope, NetworkData<Stations>, Unit> {

  override fun invoke(scope: NestedScope, radiosState: NetworkData<Stations>) {
    if (radiosState is NetworkData.Null) {
      send(GetRadios)
    } else if (radiosState is NetworkData.Value) {
      val radios = radiosState.value.radios
      state.favorites.rx.takeOne {
        // Favorites keep the order of the radio list, not the order of the favorite ids.
        val favoriteStations = radios.filter { station -> it.ids.any { it == station.id } }

        view.playerValue { currentStation ->
          val pagerStations = if (currentStation.id !in favoriteStations.map { it.id }) listOf(currentStation) + favoriteStations else favoriteStations

          view.findViewById<ViewPager>(R.id.player_thumbnail_pager).adapter = PlayerAdapter(pagerStations)
          view.findViewById<ViewPager>(R.id.player_thumbnail_pager).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
              override fun onGlobalLayout() {
                // Runs on every global layout pass; a 300-wide, 320-tall pager gets a max height
                // of 300 minus view.px(36).
                if (view.findViewById<ViewPager>(R.id.player_thumbnail_pager).height >= view.findViewById<ViewPager>(R.id.player_thumbnail_pager).width) {
                  val set = ConstraintSet()
                  set.clone(view.findViewById<ConstraintLayout>(R.id.player_parent))
                  set.constrainMaxHeight(view.findViewById<ViewPager>(R.id.player_thumbnail_pager).id, view.findViewById<ViewPager>(R.id.player_thumbnail_pager).width - view.px(36))
                  set.applyTo(view.findViewById<ConstraintLayout>(R.id.player_parent))
                }
              }

            })
          view.findViewById<ViewPager>(R.id.player_thumbnail_pager).onPageSelectedListener {
            selectedStations.onNext(pagerStations[it])
          }
          // Because a favorite current station is not prepended, its index in favoriteStations is
          // also its pager index.
          if (currentStation in favoriteStations)
            view.findViewById<ViewPager>(R.id.player_thumbnail_pager).currentItem = favoriteStations.indexOf(currentStation)
          // The swipe wizard appears only with two or more favorites.
          if (favoriteStations.size > 1)
            view.showSwipeFavoritesWizardBottomSheet()
        }
      }
    }
  }

}
