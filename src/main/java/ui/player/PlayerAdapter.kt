package ui.player

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.Station
import extensions.inflate

/**
 * One thumbnail page per station; each page is bound by playerItem.
 */
class PlayerAdapter(val stations: List<Station>) : PagerAdapter() {

  override fun getCount(): Int = stations.size

  override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val view = container.inflate(R.layout.player_item).also { playerItem(it, stations[position]) }
    container.addView(view)
    return view
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }
}
