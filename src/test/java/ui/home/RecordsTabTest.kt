package ui.home

import android.os.Environment
import android.view.View
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import core.Record
import core.RecordPlayerNext
import core.RecordPlayerState
import core.recordPlayer
import core.send
import core.state
import extensions.RecyclerAdapter
import extensions.RecyclerListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import ui.HomeActivity
import workers.RecordsPlayer
import workers.now
import java.io.File

@RunWith(AppRunner::class)
class RecordsTabTest {
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() = server.stop()

    // J8: the records tab lists the recordings newest first, plays one, and goes on to the next when one ends.
    @Test fun recordsTabListsFilesAndContinues() {
        val app = RuntimeEnvironment.getApplication()
        val folder = File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), app.getString(R.string.app_folder)).apply { mkdirs() }
        File(folder, "older.mp3").apply { writeBytes(ByteArray(8)); setLastModified(1_000_000) }
        File(folder, "newer.mp3").apply { writeBytes(ByteArray(8)); setLastModified(2_000_000) }
        File(folder, "notes.txt").writeText("not a recording")

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().window.decorView
        val nav = home.findViewById<BottomNavigationView>(R.id.home_bottom_navigation)
        assertTrue(idleUntil { home.findViewById<View>(R.id.home_pager).visibility == View.VISIBLE })
        nav.selectedItemId = R.id.bottom_navigation_records
        val list = { home.findViewById<RecyclerListView>(R.id.records_all) }
        val records = { (list().adapter as RecyclerAdapter).data<Record>() }
        assertTrue(idleUntil { list() != null && records().map { it.name } == listOf("newer", "older") })

        assertTrue(idleUntil { list().findViewHolderForAdapterPosition(0) != null })
        list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.record_play_pause).performClick()
        assertTrue(idleUntil { (now(state.recordPlayer) as? RecordPlayerState.Loading)?.record?.name == "newer" })
        assertEquals(RecordsPlayer::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        send(RecordPlayerNext(records()[0], true))
        assertTrue(idleUntil { (now(state.recordPlayer) as? RecordPlayerState.Loading)?.record?.name == "older" })
        send(RecordPlayerNext(records()[1], true))
        assertTrue(idleUntil { now(state.recordPlayer) == RecordPlayerState.Stopped })
    }
}
