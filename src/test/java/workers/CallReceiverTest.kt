/*
 * Checks that a ringing call pauses playback when stop-on-call is switched on in settings and the
 * phone-state permission is granted. The switch is set, the stream is played, and a phone-state
 * broadcast is sent while TelephonyManager reports ringing.
 */
package workers

import android.Manifest
import android.content.Intent
import android.telephony.TelephonyManager
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.switchmaterial.SwitchMaterial
import core.PlayerState
import core.playerState
import core.state
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import ui.SettingsActivity

@RunWith(AppRunner::class)
class CallReceiverTest {
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() {
        endPlayback()
        server.stop()
    }

    // J23: with stop-on-call on and the phone permission, the phone-state broadcast of a ringing call pauses the stream.
    @Test fun ringingPauses() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        open(SettingsActivity::class.java)
            .findViewById<SwitchMaterial>(R.id.settings_stop_on_call).isChecked = true
        play(stations().first())
        assertTrue(idleUntil(20_000) { now(state.playerState) is PlayerState.Playing })

        // The call state is set before the broadcast is sent, so the state is already ringing when
        // the broadcast is handled.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        // The player must end in Paused, not Stopped.
        assertTrue(idleUntil { now(state.playerState) is PlayerState.Paused })
    }
}
