/*
 * Plays recordings from the records tab of the home screen through the RecordsPlayer service. The
 * test writes mp3 files of silent frames into the app's recordings folder, opens home, switches
 * the bottom navigation to records and reads the list's adapter. Every RecordPlayerState from the
 * store is collected in a list so that order and final state can be checked. The playback position
 * is read from the store directly. Rows are taken from the RecyclerView by adapter position, and
 * their play, seek and stop views drive the player. Teardown ends playback and stops the server.
 */
package ui.home

import android.os.Environment
import android.view.View
import android.widget.SeekBar
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import core.Record
import core.RecordPlayerState
import core.recordPlayer
import core.recordPlayerPosition
import core.rx
import core.state
import extensions.RecyclerAdapter
import extensions.RecyclerListView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import ui.HomeActivity
import ui.settingsAutoPlayContinueRecords
import workers.RecordsPlayer
import workers.endPlayback
import workers.now
import workers.open
import workers.started
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(AppRunner::class)
class RecordsTabTest {
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() {
        // Ends any playback the test left running before the server goes away.
        endPlayback()
        server.stop()
    }

    // Silent MPEG-1 Layer III frames as the stand-in server streams them (128 kbit/s, 48 kHz: 384 bytes, 24 ms each).
    private fun mp3(seconds: Int) = ByteArray(384 * seconds * 1000 / 24).also {
        // The same four header bytes are written at the start of each 384-byte step, and the rest
        // stays zero. For 32000 bytes the last step is 31872, which leaves a 128-byte partial
        // frame.
        for (i in it.indices step 384) byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x94.toByte(), 0xC4.toByte()).copyInto(it, i)
    }

    // J8: the records tab lists the recordings newest first and plays one in the RecordsPlayer service (Loading, then
    // Playing, the position moves, the row's seek bar seeks); its end goes on to the next one while "continue records"
    // is on, and stops when it is off; the row's stop stops.
    @Test fun recordsTabPlaysAndContinues() {
        val app = RuntimeEnvironment.getApplication()
        // Recordings are read from this folder under external music storage, and mkdirs creates it
        // on a fresh test filesystem.
        val folder = File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), app.getString(R.string.app_folder)).apply { mkdirs() }
        // Modification times set the order: newer has the later time, so it must be listed first.
        File(folder, "older.mp3").apply { writeBytes(mp3(2)); setLastModified(1_000_000) }
        File(folder, "newer.mp3").apply { writeBytes(mp3(6)); setLastModified(2_000_000) }
        // This file is not an mp3, so it must not appear in the list checked below.
        File(folder, "notes.txt").writeText("not a recording")

        val home = open(HomeActivity::class.java).window.decorView
        val nav = home.findViewById<BottomNavigationView>(R.id.home_bottom_navigation)
        assertTrue(idleUntil { home.findViewById<View>(R.id.home_pager).visibility == View.VISIBLE })
        nav.selectedItemId = R.id.bottom_navigation_records
        val list = { home.findViewById<RecyclerListView>(R.id.records_all) }
        val records = { (list().adapter as RecyclerAdapter).data<Record>() }
        // Names are shown without extension and notes.txt is absent, so exactly two rows are
        // expected.
        assertTrue(idleUntil { list() != null && records().map { it.name } == listOf("newer", "older") })
        // Waits until a view holder is bound at that position and then returns its view. The
        // result of the wait is not checked.
        val row = { i: Int -> idleUntil { list().findViewHolderForAdapterPosition(i) != null }; list().findViewHolderForAdapterPosition(i)!!.itemView }
        // CopyOnWriteArrayList lets the subscription add states while the test thread reads them.
        val states = CopyOnWriteArrayList<RecordPlayerState>().also { s -> state.recordPlayer.rx.subscribe { s += it } }
        val playing = { name: String -> idleUntil(20_000) { (states.lastOrNull() as? RecordPlayerState.Playing)?.record?.name == name } }
        val stopped = { idleUntil(20_000) { states.lastOrNull() == RecordPlayerState.Stopped } }

        row(0).findViewById<View>(R.id.record_play_pause).performClick()
        started(RecordsPlayer::class.java)
        assertTrue(playing("newer"))
        // Loading is expected to come before Playing in the collected sequence.
        assertTrue(states.indexOfFirst { it is RecordPlayerState.Loading } < states.indexOfFirst { it is RecordPlayerState.Playing })
        assertTrue(idleUntil { now(state.recordPlayerPosition).position > 300 })
        // Seeking near the end of newer (six seconds of frames) makes its end come soon, and with
        // continue records on, older then starts.
        val seek = row(0).findViewById<SeekBar>(R.id.record_seek).apply { progress = 4_500 }
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertTrue(idleUntil { now(state.recordPlayerPosition).position >= 4_500 })
        assertTrue(playing("older"))
        // older sits at position 1 in the list, so that row's stop button is used.
        row(1).findViewById<View>(R.id.record_stop).performClick()
        assertTrue(stopped())

        // Turns continue records off, so the end of a record should now stop playback.
        list().settingsAutoPlayContinueRecords(false)
        row(0).findViewById<View>(R.id.record_play_pause).performClick()
        assertTrue(playing("newer"))
        // Cleared so the checks below see only the states that follow this seek.
        states.clear()
        // The seek bar taken from row 0 earlier is reused to bring newer's end closer still; with
        // continue records off, that end must lead to Stopped.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek.apply { progress = 5_500 })
        assertTrue(stopped())
        // A seek may buffer (Loading of the same record); the next record must not start.
        assertTrue(states.none { it is RecordPlayerState.Loading && it.record.name == "older" })
    }
}
