/*
 * Checks the playback service itself: the order of states, the foreground notification, title
 * metadata, album covers and a failing stream. Each test starts the service through play(), which
 * builds it from the intent the app asked for, and then waits on app state with idleUntil.
 */
package workers

import android.app.Notification
import android.app.NotificationManager
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.DEFAULT_COVER
import core.MetaData
import core.PlayerState
import core.albumCover
import core.albumCoverBitmap
import extensions.NetworkData
import core.PlayerStop
import core.Stream
import core.metaData
import core.playerState
import core.rx
import core.send
import core.state
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(AppRunner::class)
class BackgroundPlayerTest {
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() {
        endPlayback()
        server.stop()
    }

    // J11: Loading then Playing, the notification, the ICY title as the station's metadata, stop.
    @Test fun stationPlays() {
        val station = stations().first()
        val states = CopyOnWriteArrayList<PlayerState>()
        // Records every emitted state; the list can be read by the test while being appended from
        // the subscription.
        state.playerState.rx.subscribe { states += it }
        val service = play(station)

        assertTrue(idleUntil(20_000) { states.last() is PlayerState.Playing })
        // The first Loading must come before the first Playing.
        assertTrue(states.indexOfFirst { it is PlayerState.Loading } < states.indexOfFirst { it is PlayerState.Playing })
        assertEquals(station.name, shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(idleUntil(20_000) { now(state.metaData)[station]?.text == "Ozvěna - Letní noc" })
        send(PlayerStop(station))
        // PlayerStop must take the service out of the foreground.
        assertTrue(idleUntil { shadowOf(service).isForegroundStopped })
    }

    // J12: the title's cover comes from the last.fm stand-in and its bitmap becomes the notification's icon;
    // a title last.fm doesn't know gets the default cover.
    @Test fun albumCover() {
        server.titleMillis = 1_500
        val station = stations().first()
        play(station)
        // Covers are keyed by title text and station together.
        val found = MetaData("Ozvěna - Letní noc", station)
        assertTrue(idleUntil(20_000) { now(state.albumCoverBitmap)[found] != null })
        // The cover link must point at a cover file under the local server's base URL.
        assertTrue((now(state.albumCover)[found] as NetworkData.Value).value.cover!!.startsWith("${server.baseUrl}/czsk-radios/drawable-nodpi/cover_"))
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        assertTrue(idleUntil { notifications.allNotifications.single().getLargeIcon() != null })
        val unknown = MetaData("Neznámý Interpret - Bez alba", station)
        assertTrue(idleUntil(20_000) { now(state.albumCover)[unknown] is NetworkData.Value })
        // An unknown title still gets a Value, carrying DEFAULT_COVER instead of an error.
        assertEquals(DEFAULT_COVER, (now(state.albumCover)[unknown] as NetworkData.Value).value.cover)
    }

    // J11 error path: a stream that answers 404 ends in Error with the 404 message.
    @Test fun streamErrorShowsItsMessage() {
        // One stream, at 64, pointing to a path the server does not serve.
        val station = stations().first().copy(streams = listOf(Stream(64, "${server.baseUrl}/missing")))
        play(station)
        assertTrue(idleUntil(20_000) { now(state.playerState) is PlayerState.Error })
        // The Error state carries the app's 404 message string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_error_404), (now(state.playerState) as PlayerState.Error).message)
    }
}
