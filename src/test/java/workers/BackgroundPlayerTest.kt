package workers

import android.app.Notification
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.PlayerState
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

    @After fun stop() = server.stop()

    // J11: Loading then Playing, the notification, the ICY title as the station's metadata, stop.
    @Test fun stationPlays() {
        val station = stations().first()
        val states = CopyOnWriteArrayList<PlayerState>()
        state.playerState.rx.subscribe { states += it }
        val service = play(station)

        assertTrue(idleUntil(20_000) { states.last() is PlayerState.Playing })
        assertTrue(states.indexOfFirst { it is PlayerState.Loading } < states.indexOfFirst { it is PlayerState.Playing })
        assertEquals(station.name, shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(idleUntil(20_000) { now(state.metaData)[station]?.text == "Ozvěna - Letní noc" })

        send(PlayerStop(station))
        assertTrue(idleUntil { shadowOf(service).isForegroundStopped })
    }

    // J11 error path: a stream that answers 404 ends in Error with the 404 message.
    @Test fun streamErrorShowsItsMessage() {
        val station = stations().first().copy(streams = listOf(Stream(64, "${server.baseUrl}/missing")))
        play(station)
        assertTrue(idleUntil(20_000) { now(state.playerState) is PlayerState.Error })
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_error_404), (now(state.playerState) as PlayerState.Error).message)
    }
}
