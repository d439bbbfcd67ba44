package workers

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.RecordState
import core.recorder
import core.state
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import ui.PremiumActivity
import java.io.File

@RunWith(AppRunner::class)
class RecordWorkerTest {
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() {
        BillingClient.purchases = emptyList()
        endPlayback()
        server.stop()
    }

    private fun View.texts(): List<String> =
        (if (this is TextView && isShown) listOf(text.toString()) else emptyList()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList())

    // J14: the record button sends a non-subscriber to premium; a subscriber who refuses the storage permission gets
    // its message; once granted, the recording gets the stream's bytes until stopped, and the finished message shows
    // on the player after each recording.
    @Test fun subscriberRecordsTheStream() {
        val app = RuntimeEnvironment.getApplication()
        val free = openPlayer(stations().first())
        free.findViewById<View>(R.id.player_record_parent).performClick()
        assertEquals(PremiumActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)

        subscribe()
        val player = openPlayer(stations().first())
        val record = player.findViewById<View>(R.id.player_record_parent)
        record.performClick()
        // The storage permission dialog answered with a refusal: its message, no recording.
        assertTrue(idleUntil { shadowOf(player).peekNextStartedActivityForResult() != null })
        shadowOf(player).receiveResult(shadowOf(player).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(idleUntil { player.window.decorView.texts().contains(app.getString(R.string.permission_never_storage_title)) })
        assertEquals(RecordState.Initial, now(state.recorder))

        // Granted: the personal-use warning shows once ("don't show again") and the recording starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        record.performClick()
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { now(state.recorder) is RecordState.Recording })
        val name = (now(state.recorder) as RecordState.Recording).recordName
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), app.getString(R.string.app_folder) + "/$name.mp3")
        assertTrue(idleUntil(20_000) { file.length() > 20_000 })
        record.performClick()
        assertTrue(idleUntil { player.window.decorView.texts().contains(app.getString(R.string.player_recording_finished, name)) })
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // The stand-in's stream repeats one silent frame of 384 bytes (128 kbit/s), which starts with the MP3 sync.
        val frames = file.readBytes().toList().chunked(384).dropLast(1)
        assertEquals(listOf(0xFF.toByte(), 0xFB.toByte()), frames[0].take(2))
        assertTrue(frames.all { it == frames[0] })

        // Once that message has gone, the next recording shows its own.
        assertTrue(idleUntil { !player.window.decorView.texts().contains(app.getString(R.string.player_recording_finished, name)) })
        record.performClick()
        assertTrue(idleUntil { now(state.recorder) is RecordState.Recording })
        val next = (now(state.recorder) as RecordState.Recording).recordName
        record.performClick()
        assertTrue(idleUntil { player.window.decorView.texts().contains(app.getString(R.string.player_recording_finished, next)) })
    }
}
