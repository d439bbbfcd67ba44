package workers

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import core.AppState
import core.GetRadios
import core.PremiumState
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
import zoom.Getter

// Test helpers for the player tests: the current state, the catalogue, a station started as the app starts it.

fun <T> now(getter: Getter<AppState, T>): T = getter.rx.blockingFirst()

fun stations(): List<Station> {
    send(GetRadios)
    idleUntil { now(state.radios) is NetworkData.Value }
    return (now(state.radios) as NetworkData.Value).value.radios.filter { it.isEnabled }
}

/** Context.startPlayer, then the service it asked for (Robolectric records started services but creates none). */
fun play(station: Station): BackgroundPlayer {
    val app = RuntimeEnvironment.getApplication()
    app.startPlayer(station)
    idleUntil { shadowOf(app).peekNextStartedService() != null }
    return Robolectric.buildService(BackgroundPlayer::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
}

/** A subscriber: the billing stand-in's test-only paid switch, read by the home screen's billing check. */
fun subscribe() {
    BillingClient.purchases = listOf(Purchase("pro_version_2", "test-token"))
    Robolectric.buildActivity(HomeActivity::class.java).setup()
    idleUntil { now(state.premiumActive) == PremiumState.SUBSCRIBED }
}
