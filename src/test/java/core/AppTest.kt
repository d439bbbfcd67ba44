/*
 * Exercises the app core under Robolectric. The first test sends favourite and sleep-timer
 * messages and waits until the preferences hold them. It then builds and starts a second App on
 * the same base context and compares the state it restores. The second test runs the event loop on
 * private subjects against the stub server, first with the server gone and then running. It
 * records each distinct radios state and checks the parsed catalogue and a cover lookup.
 */
package core

import android.content.Context
import common.eventLoop
import common.runAsync
import extensions.ApiError
import extensions.Http
import extensions.NetworkData
import extensions.performHttp
import extensions.preferences
import extensions.Result
import extensions.rem
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.StubServer
import testsupport.idleUntil
import java.util.Collections

// J1: App start restores the saved state; the reducer loads the catalogue once and retries after a failure.
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A station whose id and name are both the given text, with every other field fixed, so
     * different texts give distinct stations.
     */
    private fun station(id: String) = Station(StationId(id), id, "", "", "", "cz", true, emptyList(), StationType.NORMAL, emptyList())

    @Test
    fun savedFavouritesAndSleepTimerComeBackAfterRestart() {
        val app = RuntimeEnvironment.getApplication() as App
        val (a, b) = station("a") to station("b")
        // a is added twice, and the wait needs the last two ids to be a then b. So a repeated
        // AddFavorite must not append a again: [a, b, a] would end in b, a.
        listOf(AddFavorite(a), AddFavorite(b), AddFavorite(a), SleepTimerSet(60_000)).forEach(::send)
        assertTrue(idleUntil { app.preferences.loadFavorites().ids.takeLast(2) == listOf(a.id, b.id) && app.preferences.loadSleepTimer() is SleepState.Active })
        val saved = app.preferences.loadFavorites() to app.preferences.loadSleepTimer()

        // Restart: a new App on the same preferences pushes its restored state first.
        App().apply { ReflectionHelpers.callInstanceMethod<Unit>(this, "attach", ClassParameter.from(Context::class.java, app.baseContext)) }.onCreate()
        // The pairs are compared, so both restored values must equal what was saved.
        assertEquals(saved, state.favorites.rx.blockingFirst() to state.sleepTimer.rx.blockingFirst())
    }

    @Test
    fun getRadiosFailsThenRetriesParsesTheCatalogueAndLoadsOnce() {
        // The app's own loop, wired as App.onCreate wires it, but on its own subjects.
        val inbox = PublishSubject.create<Msg>().toSerialized()
        val states = BehaviorSubject.create<AppState>()
        eventLoop(inbox, states, AppState(), { runAsync(it, inbox, ::performHttp % httpClient) }, Throwable::printStackTrace) { s, m -> s.updateState(m) }
        val seen = Collections.synchronizedList(mutableListOf<String>())
        // Only changes of radios are recorded, by class name, so the exact list checked below also
        // counts how many loads ran.
        states.map { it.radios }.distinctUntilChanged().subscribe { seen += it.javaClass.simpleName }

        StubServer.start().apply { pointApp(); stop() } // nothing listens there any more
        inbox.onNext(GetRadios)
        assertTrue(idleUntil { states.value!!.radios is NetworkData.Failure })
        // With nothing listening, the request fails as NoConnection rather than as an HTTP error.
        assertTrue((states.value!!.radios as NetworkData.Failure).value is ApiError.NoConnection)

        val server = StubServer.start().apply { pointApp() }
        try {
            inbox.onNext(GetRadios)
            assertTrue(idleUntil { states.value!!.radios is NetworkData.Value })
            // A second load would add another Loading and Value to seen. The net-state message is
            // processed after it, so once netState is WIFI, the GetRadios before it has been
            // handled.
            inbox.onNext(GetRadios) // already loaded: no second request
            inbox.onNext(UpdateNetState(NetState.WIFI))
            assertTrue(idleUntil { states.value!!.netState == NetState.WIFI })
            assertEquals(listOf("Null", "Loading", "Failure", "Loading", "Value"), seen)

            val radios = (states.value!!.radios as NetworkData.Value).value.radios
            assertEquals(12, radios.size) // the disabled station is left out
            assertEquals(setOf("cz", "sk"), radios.map { it.locale }.toSet())
            // Streams come in ascending quality, 64 before 128, which is the order the player's
            // quality choice expects.
            assertEquals(listOf(64, 128), radios[0].streams.map { it.quality })
            // Each link is the server base, then /stream/, the station id and the quality.
            assertEquals("${server.baseUrl}/stream/${radios[0].id.value}/64", radios[0].streams[0].link)
            // A POST without a body is sent too.
            assertTrue(performHttp(httpClient, Http.Post(url("${server.baseUrl}/czsk-radios/v4.0/init.php"))) is Result.Success)

            val meta = MetaData("Ozvěna - Letní noc", radios[0])
            inbox.onNext(GetAlbumCover(meta))
            assertTrue(idleUntil { states.value!!.albumCover[meta] is NetworkData.Value })
            assertTrue((states.value!!.albumCover[meta] as NetworkData.Value).value.cover!!.endsWith("-extralarge.png"))
        } finally {
            server.stop()
        }
    }
}
