/*
 * Exercises the player screen under Robolectric against a local StubServer: station and title
 * display, the favourite toggle, paging to another station, the info screen, casting for
 * subscribers and the network warning sheets. Each test gets its stations from stations(), starts
 * playback and opens screens through the workers helpers, then polls state or views with idleUntil
 * instead of sleeping. stop() clears the static purchases, destroys every screen and service those
 * helpers made, and stops the server.
 */
package ui.player

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.gms.ads.AdView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.material.bottomsheet.BottomSheetDialog
import core.AddFavorite
import core.PlayerState
import core.Station
import core.favorites
import core.playerState
import core.send
import core.state
import extensions.isDataConnected
import extensions.isWifiConnected
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import ui.InfoActivity
import ui.PremiumActivity
import ui.settingsOnlyWifiConnection
import workers.endPlayback
import workers.now
import workers.open
import workers.openPlayer
import workers.started
import workers.startPlayer
import workers.BackgroundPlayer
import workers.stations
import workers.subscribe
import workers.text

@RunWith(AppRunner::class)
class PlayerActivityTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own server.
     */
    private val server = StubServer.start().apply { pointApp() }
    private val app = RuntimeEnvironment.getApplication()

    @After fun stop() {
        // purchases lives in the billing client's companion object, so a test that subscribed
        // would otherwise leave later tests acting as subscribers.
        BillingClient.purchases = emptyList()
        endPlayback()
        server.stop()
    }

    // J10: station and ICY title, favourite toggle, swiping the thumbnail pager starts the next station.
    @Test fun showsStationTogglesFavouriteAndSwitches() {
        // b becomes a favourite first, so the favourites list already holds one id when a's screen
        // opens.
        val (a, b) = stations()
        send(AddFavorite(b))
        // As after a tap on a row, the player opens before the service has started.
        app.startPlayer(a)
        val player = open(PlayerActivity::class.java)
        // started() builds the service from the recorded intent and takes that intent off the
        // queue, so later peeks see only new start requests.
        started(BackgroundPlayer::class.java)
        assertTrue(idleUntil(20_000) { player.text(R.id.player_name) == a.name && player.text(R.id.player_meta) == "Ozvěna - Letní noc" })
        player.findViewById<View>(R.id.player_favorite_parent).performClick()
        // The click adds a after the existing b, so the expected order is b then a.
        assertTrue(idleUntil { now(state.favorites).ids == listOf(b.id, a.id) })

        val pager = player.findViewById<ViewPager>(R.id.player_thumbnail_pager)
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        // Paging to item 1 must ask for a new service start whose Station extra names b.
        assertTrue(idleUntil { shadowOf(app).peekNextStartedService()?.getStringExtra(Station::class.java.name)?.contains(b.name) == true })
    }

    // J16: the info button opens the station's info with the current track; the banner ad is asked for.
    @Test fun infoShowsStationAndTrack() {
        val a = stations().first()
        val player = openPlayer(a)
        // requests is static and never cleared, so the check compares against the count taken
        // before the click.
        val ads = AdView.requests.size
        player.findViewById<View>(R.id.player_info_parent).performClick()
        // Robolectric records the started intent but launches nothing, so the info screen is built
        // here from that intent.
        val info = open(InfoActivity::class.java, shadowOf(player).nextStartedActivity)
        assertTrue(idleUntil(20_000) { info.text(R.id.info_station_name) == a.name && info.text(R.id.info_station_meta) == "Ozvěna - Letní noc" })
        assertTrue(AdView.requests.size > ads)
    }

    // J15: the cast item sends a non-subscriber to premium; a subscriber casts the stream to the picked device.
    @Test fun castIsForSubscribers() {
        val a = stations().first()
        val free = openPlayer(a)
        free.findViewById<Toolbar>(R.id.player_toolbar).menu.performIdentifierAction(R.id.chromcast, 0)
        assertEquals(PremiumActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)

        subscribe()
        // A new player screen is opened after subscribing, while playback from openPlayer keeps
        // running.
        val player = open(PlayerActivity::class.java)
        val menu = player.findViewById<Toolbar>(R.id.player_toolbar).menu
        // For a subscriber the route item takes the place of the cast item.
        assertTrue(idleUntil { menu.findItem(R.id.media_route).isVisible && !menu.findItem(R.id.chromcast).isVisible })
        menu.performIdentifierAction(R.id.media_route, 0)
        assertTrue(idleUntil { now(state.playerState) is PlayerState.Stopped })
        // loadItems copies the queue onto the shared CastContext; its last item must carry the
        // station's last stream link.
        assertEquals(a.streams.last().link, CastContext.getSharedInstance(app).queue.last().media.contentId)
    }

    // J22: Wi-Fi only: leaving Wi-Fi while playing shows the Wi-Fi sheet, going offline the offline sheet; the network
    // is read on older platforms too.
    @Test fun networkSheets() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork!!
        // Sets both the capability transport and the older NetworkInfo type for one network, then
        // calls onAvailable on every registered callback, so either API path sees the same
        // network.
        fun connect(transport: Int, type: Int) {
            shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        }
        // A newest dialog of any other type counts as no sheet.
        fun sheetWith(id: Int) = idleUntil { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.findViewById<View>(id)?.isShown == true }

        // Starts on Wi-Fi so playback begins before the setting is turned on.
        connect(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI)
        openPlayer(stations().first()).findViewById<View>(R.id.player_parent).settingsOnlyWifiConnection(true)
        connect(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE)
        assertTrue(sheetWith(R.id.net_warning_settings))
        shadowOf(cm).setActiveNetworkInfo(null)
        // With no active network info and onLost sent, the offline sheet must follow the Wi-Fi
        // one.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        assertTrue(sheetWith(R.id.offline_warning_dismiss))

        // Platform 23 reads the network too: mobile data only is no Wi-Fi.
        connect(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE)
        // connect() ran again just before this because the offline step cleared the network info.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            assertTrue(!app.isWifiConnected() && app.isDataConnected())
        } finally {
            // Restores the static field even when the assertion fails, so later code does not read
            // 23.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
