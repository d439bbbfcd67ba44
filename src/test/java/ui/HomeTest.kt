package ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.button.MaterialButton
import core.Station
import extensions.RecyclerAdapter
import extensions.RecyclerListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil

@RunWith(AppRunner::class)
class HomeTest {
    private var server = StubServer.start().apply { pointApp() }

    @After fun stop() = server.stop()

    private fun View.rows(): List<Station> = (findViewById<RecyclerListView>(R.id.all_stations).adapter as RecyclerAdapter).data()

    // J2: a failed load shows the error, retry loads the catalogue: Czech and Slovak tabs list their stations.
    @Test fun catalogueLoadsPerLocaleAfterRetry() {
        server.stop()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val error = home.findViewById<FrameLayout>(R.id.home_error_parent)
        assertTrue(idleUntil { error.visibility == View.VISIBLE })
        assertTrue(home.findViewById<TextView>(R.id.home_error_message).text.isNotBlank())

        server = StubServer.start().apply { pointApp() }
        home.findViewById<MaterialButton>(R.id.home_error_retry).performClick()
        val tabs = home.findViewById<ViewPager>(R.id.home_radios_pager)
        assertTrue(idleUntil { tabs?.childCount == 2 && tabs.getChildAt(1).rows().isNotEmpty() })
        assertEquals(View.GONE, error.visibility)
        val pages = (0..1).map { tabs.adapter!!.getPageTitle(it).toString() to tabs.getChildAt(it).rows() }
        assertEquals(listOf("Czech", "Slovak"), pages.map { it.first })
        assertEquals(setOf("cz"), pages[0].second.map { it.locale }.toSet())
        assertEquals(setOf("sk"), pages[1].second.map { it.locale }.toSet())
        assertEquals(12, pages.sumOf { it.second.size })
    }
}
