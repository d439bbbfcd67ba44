package workers

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import core.AppState
import core.GetRadios
import core.PlayerState
import core.PremiumState
import core.playerState
import core.Station
import core.premiumActive
import core.radios
import core.rx
import core.send
import core.state
import extensions.NetworkData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.idleUntil
import ui.HomeActivity
import ui.player.PlayerActivity
import zoom.Getter

// Test helpers for the player tests: the current state, the catalogue, a station started as the app starts it.

fun <T> now(getter: Getter<AppState, T>): T = getter.rx.blockingFirst()

fun stations(): List<Station> {
    send(GetRadios)
    idleUntil { now(state.radios) is NetworkData.Value }
    return (now(state.radios) as NetworkData.Value).value.radios.filter { it.isEnabled }
}

/** Context.startPlayer, then the service it asked for. */
fun play(station: Station): BackgroundPlayer {
    RuntimeEnvironment.getApplication().startPlayer(station)
    return started(BackgroundPlayer::class.java)
}

/** The service the app asked to start, created from its intent (Robolectric records started services but creates none). */
fun <S : Service> started(type: Class<S>): S {
    val app = RuntimeEnvironment.getApplication()
    idleUntil { shadowOf(app).peekNextStartedService() != null }
    return Robolectric.buildService(type, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        .also { made += { it.destroy() } }.get()
}

private val made = mutableListOf<() -> Unit>()

/** An activity that endPlayback() destroys. */
fun <A : Activity> open(type: Class<A>, intent: Intent? = null): A =
    Robolectric.buildActivity(type, intent).setup().also { made += { it.destroy() } }.get()

/** Destroys the services and activities made here, so none outlives its test. */
fun endPlayback() = made.apply { forEach { it() } }.clear()

/** The player screen over a station that plays. */
fun openPlayer(station: Station): PlayerActivity {
    play(station)
    idleUntil(20_000) { now(state.playerState) is PlayerState.Playing }
    return open(PlayerActivity::class.java)
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** A subscriber: the billing stand-in's test-only paid switch, read by the home screen's billing check. */
fun subscribe() {
    BillingClient.purchases = listOf(Purchase("pro_version_2", "test-token"))
    open(HomeActivity::class.java)
    idleUntil { now(state.premiumActive) == PremiumState.SUBSCRIBED }
}
