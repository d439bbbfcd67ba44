/*
 * Single-page adapter that shows every station in one unfiltered list, using the inflated page
 * view as its own key object the same way RadioAdapterCzSk does.
 */
package ui.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.Station
import extensions.inflate

class RadioAdapterGeneral(val context: Context, val radios: List<Station>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Blank title, as the lone page has no tab to name.
     */
    override fun getPageTitle(position: Int): String = ""

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflated = container.inflate(R.layout.home_radio_item).apply {
            // Passes the whole list with no locale filtering.
            generalRadiosItem(radios)
        }
        container.addView(inflated)
        return inflated
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int = 1

}
