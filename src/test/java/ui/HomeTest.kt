/*
 * Drives the home screen and its sheets end to end under AppRunner, against a fresh stub server
 * for each test. Most tests start through launch, which waits until the catalogue list has rows.
 * They then act through views, popup menus and bottom sheets, and use idleUntil to wait for the
 * shared state, the lists or the saved preferences to follow. The helpers read the list adapters'
 * data rather than views, except row, which scrolls a position into view so its bound view can be
 * clicked.
 */
package ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.viewpager.widget.ViewPager
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import core.AddFavorite
import core.AddOwn
import core.App
import core.Genre
import core.GenreId
import core.Genres
import core.Station
import core.StationId
import core.StationType
import core.UpdateFilter
import core.favorites
import core.loadFavorites
import core.loadOwnStations
import core.ownStations
import core.send
import core.state
import extensions.NoSwipePager
import extensions.RecyclerAdapter
import extensions.RecyclerListView
import extensions.preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import theme.ThemeStyle
import theme.saveTheme
import ui.player.PlayerActivity
import workers.now

@RunWith(AppRunner::class)
class HomeTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own started server for the app
     * to point at. Tests that stop it assign a new one, which stop then closes.
     */
    private var server = StubServer.start().apply { pointApp() }

    @After fun stop() = server.stop()

    private fun View.list(id: Int = R.id.all_stations) = findViewById<RecyclerListView>(id)
    /**
     * Reads the adapter's data, so rows that are off screen count too.
     */
    private fun View.rows(id: Int = R.id.all_stations): List<Station> = (list(id).adapter as RecyclerAdapter).data()
    private fun View.row(id: Int, position: Int): View {
        list(id).scrollToPosition(position)
        // A holder exists only after layout binds the scrolled-to position, so the wait must come
        // before its view is used.
        assertTrue(idleUntil { list(id).findViewHolderForAdapterPosition(position) != null })
        return list(id).findViewHolderForAdapterPosition(position)!!.itemView
    }
    /**
     * Clicks the first row's options button and returns the menu of the popup that click showed.
     */
    private fun View.options(id: Int = R.id.all_stations) =
        row(id, 0).findViewById<View>(R.id.more).performClick().let { ShadowPopupMenu.getLatestPopupMenu().menu }

    /** The launcher activity with the catalogue listed; its root view. */
    private fun launch(): View = Robolectric.buildActivity(HomeActivity::class.java).setup().get().window.decorView.also { home ->
        assertTrue(idleUntil { home.findViewById<View>(R.id.all_stations)?.rows()?.isNotEmpty() == true })
    }

    private val ViewGroup.kids get() = (0 until childCount).map { getChildAt(it) }
    private fun tabs(home: View) = home.findViewById<ViewPager>(R.id.home_radios_pager)

    // J2: a failed load shows the error, retry loads the catalogue: Czech and Slovak tabs list their stations.
    @Test fun catalogueLoadsPerLocaleAfterRetry() {
        // Stopped before the activity is built, so the first catalogue load fails and the error
        // panel shows.
        server.stop()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().window.decorView
        val error = home.findViewById<FrameLayout>(R.id.home_error_parent)
        assertTrue(idleUntil { error.visibility == View.VISIBLE })
        assertTrue(home.findViewById<TextView>(R.id.home_error_message).text.isNotBlank())

        server = StubServer.start().apply { pointApp() }
        home.findViewById<MaterialButton>(R.id.home_error_retry).performClick()
        // Two pager children mean both locale pages exist, and rows on the second page show that
        // the retried load reached the lists.
        assertTrue(idleUntil { tabs(home)?.childCount == 2 && tabs(home).getChildAt(1).rows().isNotEmpty() })
        assertEquals(View.GONE, error.visibility)
        val pages = (0..1).map { tabs(home).adapter!!.getPageTitle(it).toString() to tabs(home).getChildAt(it).rows() }
        assertEquals(listOf("Czech", "Slovak"), pages.map { it.first })
        assertEquals(setOf("cz"), pages[0].second.map { it.locale }.toSet())
        assertEquals(setOf("sk"), pages[1].second.map { it.locale }.toSet())
        // Both pages together hold the same 12 stations the core test counts.
        assertEquals(12, pages.sumOf { it.second.size })
    }

    // J2: the station id in the launching intent starts that station; the default-tab setting opens favourites.
    @Test fun launchIntentStartsStationOnDefaultTab() {
        val app = RuntimeEnvironment.getApplication()
        // Clicking the favourites option in settings stores it as the default tab before the home
        // activity reads it.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<View>(R.id.settings_default_tab_favorites).performClick()
        app.startClearHomeActivity(StationId("tatry-klasik"))
        // The intent recorded by startClearHomeActivity is fed to a new HomeActivity, as the
        // platform would do.
        val launched = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val home = launched.get()
        // The service intent carries the station as JSON, so its name appears in the extra's text.
        assertTrue(idleUntil { shadowOf(app).peekNextStartedService()?.getStringExtra(Station::class.java.name)?.contains("Tatry Klasik") == true })
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Page 1 of the home pager is favourites, matching the selected navigation item.
        assertEquals(1, home.findViewById<NoSwipePager>(R.id.home_pager).currentItem)
        assertEquals(R.id.bottom_navigation_favorite, home.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).selectedItemId)
        launched.destroy() // its bindings outlive the test and would start the station again on the next catalogue
    }

    // J3: the filter sheet's chip narrows both tabs, the filter bar shows it, clear brings all back.
    @Test fun genreFilterNarrowsListsAndClears() {
        val home = launch()
        home.findViewById<View>(R.id.home_fab_filter).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val chips = sheet.findViewById<ChipGroup>(R.id.filter_chip_group)!!
        assertTrue(idleUntil { chips.childCount > 0 })
        chips.kids.first { (it as Chip).text == "Jazz" }.performClick()
        sheet.dismiss()
        // With Jazz chosen, the Slovak page keeps one station and the Czech page keeps one.
        assertTrue(idleUntil { tabs(home).getChildAt(1).rows().map { it.name } == listOf("Blues z Dunaja") })
        assertEquals(listOf("Kavárna Jazz"), tabs(home).getChildAt(0).rows().map { it.name })
        val bar = home.findViewById<LinearLayout>(R.id.home_selected_filter_parent)
        assertEquals(listOf("Jazz"), bar.kids.map { it.findViewById<TextView>(R.id.genre_button).text.toString() })

        home.findViewById<View>(R.id.home_filter_clear_parent).performClick()
        // Clearing the filter brings the Czech page back to its 7 stations and hides the filter
        // bar.
        assertTrue(idleUntil { tabs(home).getChildAt(0).rows().size == 7 })
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_filter_parent).visibility)
    }

    // J4: a row's options add the station to favourites; the same catalogue row's options, and the favourites row's,
    // remove it from the favourites and the saved preferences.
    @Test fun optionsAddAndRemoveFavourite() {
        val home = launch()
        val station = home.rows()[0]
        // The loop runs twice, adding the station again on each pass. The first pass removes it
        // through the catalogue row and the second through the favourites row, so both menus are
        // checked.
        for (removeFrom in listOf(R.id.all_stations, R.id.favorites_all_stations)) {
            val add = home.options()
            assertTrue(add.findItem(R.id.add_to_favorite).isVisible)
            assertFalse(add.findItem(R.id.remove_favorite).isVisible)
            add.performIdentifierAction(R.id.add_to_favorite, 0)
            assertTrue(idleUntil { now(state.favorites).ids == listOf(station.id) && home.rows(R.id.favorites_all_stations).isNotEmpty() })

            val remove = home.options(removeFrom)
            assertFalse(remove.findItem(R.id.add_to_favorite).isVisible)
            remove.performIdentifierAction(R.id.remove_favorite, 0)
            // Removal must reach both the shared state and the saved preferences.
            assertTrue(idleUntil { now(state.favorites).ids.isEmpty() && RuntimeEnvironment.getApplication().preferences.loadFavorites().ids.isEmpty() })
        }
    }

    // J4: a row's options share the station's link and report it by e-mail from the report sheet.
    @Test fun optionsShareAndReport() {
        val home = launch()
        val station = home.rows()[0]
        val app = RuntimeEnvironment.getApplication()
        home.options().performIdentifierAction(R.id.share, 0)
        // Share starts a chooser, and its EXTRA_INTENT is the ACTION_SEND that carries the link.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared link is the server base, the route, and the station id as the query.
        assertEquals("${server.baseUrl}/${StubServer.ROUTE}/?${station.id.value}", share.getStringExtra(Intent.EXTRA_TEXT))

        home.options().performIdentifierAction(R.id.report, 0)
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.report_action)!!.performClick()
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(station.name, mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    // J5: dragging a favourite reorders them; favourites the genre filter hides keep their place; the order is saved.
    @Test fun dragReordersFavouritesKeepingHiddenOnes() {
        val home = launch()
        val (ceska, detske, kavarna) = home.rows().take(3)
        listOf(ceska, detske, kavarna).forEach { send(AddFavorite(it)) }
        // Filtering to these two genres hides detske, so the favourites list shows only ceska and
        // kavarna.
        send(UpdateFilter(Genres(listOf("oldies-80s-90s", "jazz").associate { GenreId(it) to Genre(GenreId(it), it) })))
        assertTrue(idleUntil { home.rows(R.id.favorites_all_stations).map { it.id } == listOf(ceska.id, kavarna.id) })

        val list = home.list(R.id.favorites_all_stations)
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is read from the helper's private field so a drag can be driven without
        // touch events.
        val callback = ReflectionHelpers.getField<ItemTouchHelper.Callback>(helper, "mCallback")
        val dragged = list.findViewHolderForAdapterPosition(0)!!
        // Moving position 0 onto position 1 and then calling clearView stands in for a finished
        // drag.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(list, dragged)
        // Worked order: the saved order is [ceska, detske, kavarna] and the visible one is [ceska,
        // kavarna]. Swapping the visible two puts kavarna in the first slot and ceska in the last,
        // while the hidden detske keeps the middle slot.
        val order = listOf(kavarna.id, detske.id, ceska.id)
        assertTrue(idleUntil { now(state.favorites).ids == order })
        assertTrue(idleUntil { RuntimeEnvironment.getApplication().preferences.loadFavorites().ids == order })
    }

    // J5: favourites keep their order over a restart and show with own stations; a dismissed reorder hint stays hidden;
    // an own station's options remove it.
    @Test fun favouritesOrderAndOwnStationsSurviveRestart() {
        val app = RuntimeEnvironment.getApplication() as App
        val home = launch()
        val hint = home.findViewById<View>(R.id.favorites_reorder_parent)
        assertEquals(View.VISIBLE, hint.visibility)
        // Dismissing the reorder hint hides it at once; after the restart it must stay hidden.
        home.findViewById<View>(R.id.favorites_reorder_action).performClick()
        assertEquals(View.GONE, hint.visibility)
        val (a, b) = home.rows().take(2)
        val own = a.copy(id = StationId("own"), name = "Moje", stationType = StationType.OWN)
        // b is added before a, so the restored favourites must list b first.
        listOf(AddFavorite(b), AddFavorite(a), AddOwn(own)).forEach(::send)
        assertTrue(idleUntil { app.preferences.loadFavorites().ids.size == 2 && app.preferences.loadOwnStations().stations.isNotEmpty() })

        // A second App on the same base context restores its state from the saved preferences, as
        // a restart would.
        App().apply { ReflectionHelpers.callInstanceMethod<Unit>(this, "attach", ClassParameter.from(Context::class.java, app.baseContext)) }.onCreate()
        val again = launch()
        assertTrue(idleUntil { again.rows(R.id.favorites_all_stations).map { it.id } == listOf(b.id, a.id) })
        assertEquals(listOf(own), again.rows(R.id.favorites_own_stations))
        assertEquals(View.GONE, again.findViewById<View>(R.id.favorites_reorder_parent).visibility)
        again.row(R.id.favorites_own_stations, 0).findViewById<View>(R.id.own_more).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.remove_own, 0)
        assertTrue(idleUntil { now(state.ownStations).stations.isEmpty() })
    }

    // J6: own station: empty fields are refused, a failing stream shows its error, a working one is added.
    @Test fun ownStationAddedAfterStreamProbe() {
        val home = launch()
        // The last catalogue row is the one that offers to add or suggest a missing station.
        home.row(R.id.all_stations, home.list().adapter!!.itemCount - 1).findViewById<View>(R.id.missing_add_parent).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val add = sheet.findViewById<View>(R.id.add_missing_add)!!
        // Submitting with both fields empty marks both fields as required.
        add.performClick()
        val required = home.context.getString(R.string.home_do_you_miss_required)
        assertEquals(required, sheet.findViewById<TextInputLayout>(R.id.add_missing_name_hint)!!.error)
        assertEquals(required, sheet.findViewById<TextInputLayout>(R.id.add_missing_stream_hint)!!.error)

        sheet.findViewById<EditText>(R.id.add_missing_name)!!.setText("moje radio")
        // The stub answers this stream path with a 404, so the probe shows that message and adds
        // nothing.
        sheet.findViewById<EditText>(R.id.add_missing_stream)!!.setText("${server.baseUrl}/stream/none/1")
        add.performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == home.context.getString(R.string.player_error_404) })
        assertTrue(now(state.ownStations).stations.isEmpty())

        sheet.findViewById<EditText>(R.id.add_missing_stream)!!.setText("${server.baseUrl}/stream/own/128")
        add.performClick()
        // The name was typed in lower case and is saved with a capital first letter.
        assertTrue(idleUntil { now(state.ownStations).stations.map { it.name } == listOf("Moje radio") })
        // After the station is added, the home pager moves to favourites, page 1, and the sheet
        // closes.
        assertTrue(idleUntil { home.findViewById<NoSwipePager>(R.id.home_pager).currentItem == 1 && !sheet.isShowing })
    }

    // J7: the suggestion needs both fields, then opens a mail with them.
    @Test fun suggestionSendsMailWithBothFields() {
        val home = launch()
        home.row(R.id.all_stations, home.list().adapter!!.itemCount - 1).findViewById<View>(R.id.missing_suggest_parent).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<EditText>(R.id.missing_name)!!.setText("Radio X")
        // Only the name is filled, so the web field is marked required and the sheet stays open.
        sheet.findViewById<View>(R.id.missing_send)!!.performClick()
        assertEquals(home.context.getString(R.string.home_do_you_miss_required), sheet.findViewById<TextInputLayout>(R.id.missing_web_hint)!!.error)
        assertTrue(sheet.isShowing)

        sheet.findViewById<EditText>(R.id.missing_web)!!.setText("radiox.cz")
        sheet.findViewById<View>(R.id.missing_send)!!.performClick()
        val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.let { "Radio X" in it && "radiox.cz" in it })
        assertFalse(sheet.isShowing)
    }

    // J18: in the dark themes the selected tab and bottom-navigation item read on the surface (their primary colours would not).
    @Test fun selectedTabAndNavItemReadInDarkThemes() {
        // Each pass saves the theme before launching, so the new activity is built with that
        // theme.
        for (theme in listOf(ThemeStyle.DARK, ThemeStyle.AMOLED, ThemeStyle.DARK_ORANGE)) {
            RuntimeEnvironment.getApplication().saveTheme(theme)
            val home = launch()
            val surface = MaterialColors.getColor(home, R.attr.colorSurface)
            val tab = home.findViewById<TabLayout>(R.id.home_radios_tab_layout).tabTextColors!!.getColorForState(intArrayOf(android.R.attr.state_selected), 0)
            val nav = home.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0)
            // 4.5 is the WCAG contrast ratio for normal text, and the theme name serves as the
            // failure message.
            assertTrue(theme.name, ColorUtils.calculateContrast(tab, surface) >= 4.5 && ColorUtils.calculateContrast(nav, surface) >= 4.5)
        }
    }

    // J9: search from the toolbar finds "Česká Vlna" for "cesk" and for "česk".
    @Test fun searchIgnoresDiacritics() {
        val home = launch()
        // The search action starts SearchActivity, which is then built from that recorded intent.
        home.findViewById<Toolbar>(R.id.home_toolbar).menu.performIdentifierAction(R.id.home_search, 0)
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val field = search.findViewById<EditText>(R.id.search)
        fun names() = search.window.decorView.rows(R.id.search_results).map { it.name }
        field.setText("cesk")
        assertTrue(idleUntil { names() == listOf("Česká Vlna") })
        field.text.clear()
        // Clearing the field empties the results before the accented query is tried.
        assertTrue(idleUntil { names().isEmpty() })
        field.setText("česk")
        assertTrue(idleUntil { names() == listOf("Česká Vlna") })
    }
}
