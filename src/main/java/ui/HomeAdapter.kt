/*
 * Supplies a ViewPager with exactly three pages. Each page is inflated on demand from its own
 * layout, filled by its own extension, added to the container and removed when the pager destroys
 * it. The page view itself is returned as the key object and matched by identity.
 */
package ui

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.Station
import extensions.inflate
import ui.home.favoriteItem
import ui.home.recordsItem

internal class HomeAdapter(val radios: List<Station>) : PagerAdapter() {

    override fun getCount(): Int = 3

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun getPageTitle(position: Int): String = ""

    /**
     * Position 0 gets radiosItem and 1 gets favoriteItem, both given the same station list; 2
     * shows recordings, and any other position throws.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = when (position) {
            0 -> container.inflate(R.layout.home_item).also { it.radiosItem(radios) }
            1 -> container.inflate(R.layout.favorite_item).also { it.favoriteItem(radios) }
            2 -> container.inflate(R.layout.records_item).also { it.recordsItem() }
            else -> throw Exception("HomeAdapter out")
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
