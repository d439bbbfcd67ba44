/*
 * Pages stations into two tabs, Czech at position 0 and Slovak at 1, each filled by
 * generalRadiosItem with the stations whose locale is "cz" or "sk". The inflated page view is
 * itself the key object, so isViewFromObject compares identity and destroyItem removes that same
 * view.
 */
package ui.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.Station
import extensions.inflate
import extensions.string

class RadioAdapterCzSk(val context: Context, val radios: List<Station>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getPageTitle(position: Int): String = context.string(
            when (position) {
                0 -> R.string.home_czech
                else -> R.string.home_slovak
            })

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Any position other than 1 gets the Czech list, which matches the title where only 0 is
        // Czech.
        val inflated = when (position) {
            1 -> container.inflate(R.layout.home_radio_item).apply {
                generalRadiosItem(radios.filter { it.locale == "sk" })
            }
            else -> container.inflate(R.layout.home_radio_item).apply {
                generalRadiosItem(radios.filter { it.locale == "cz" })
            }
        }
        container.addView(inflated)
        return inflated
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Must stay in step with the two branches in instantiateItem and getPageTitle.
     */
    override fun getCount(): Int = 2

}
