/*
 * Checks the sleep timer from the player screen: setting it, cancelling it through its sheet, and
 * letting a one-minute timer end playback. Work is read back from WorkManager by unique name, and
 * the due time is forced by editing the stored work instead of waiting a real minute.
 */
package ui.player

import android.os.Looper
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.chip.ChipGroup
import core.PlayerState
import core.SleepState
import core.playerState
import core.sleepTimer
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
import workers.endPlayback
import workers.enqueueRemindWorker
import workers.now
import workers.openPlayer
import workers.stations
import workers.text
import kotlin.concurrent.thread

@RunWith(AppRunner::class)
class SleepTimerTest {
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() {
        endPlayback()
        server.stop()
    }

    // J13: the timer shows its end time and can be cancelled without touching the monthly reminder's work; a
    // one-minute timer stops playback when due.
    @Test fun sleepTimer() {
        val app = RuntimeEnvironment.getApplication()
        val player = openPlayer(stations().first())
        // Idles the main looper before returning the view, so the sheet's pending work has run
        // before the caller clicks.
        fun sheet(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).also { shadowOf(Looper.getMainLooper()).idle() }

        player.findViewById<View>(R.id.player_timer_parent).performClick()
        sheet(R.id.sleep_timer_set).performClick()
        // The timer button's text must read as two digits, a colon and two digits.
        assertTrue(idleUntil { Regex("\\d\\d:\\d\\d").matches(player.text(R.id.player_timer_parent)) })
        // Gives REMIND_WORKER a work entry, so the cancel below can be shown not to reach it.
        app.enqueueRemindWorker() // home opened meanwhile
        player.findViewById<View>(R.id.player_timer_parent).performClick()
        sheet(R.id.sleep_timer_active_close).performClick()
        assertTrue(idleUntil { now(state.sleepTimer) == SleepState.Idle })
        val work = WorkManager.getInstance(app)
        // single() also requires exactly one entry under each unique name.
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("SLEEP_WORKER").get().single().state)
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("REMIND_WORKER").get().single().state)

        player.findViewById<View>(R.id.player_timer_parent).performClick()
        (sheet(R.id.sleep_timer_chip_group) as ChipGroup).getChildAt(0).performClick() // 1 minute
        sheet(R.id.sleep_timer_set).performClick()
        assertTrue(idleUntil { now(state.sleepTimer) is SleepState.Active })
        // WorkManager reads the wall clock, which Robolectric leaves running: the minute is taken off the work's start.
        val manager = WorkManagerImpl.getInstance(app)
        val id = work.getWorkInfosForUniqueWork("SLEEP_WORKER").get().single().id.toString()
        // Moving the start back 60_000 ms makes the one-minute work due; join waits until the
        // update and rescheduling finish before polling.
        thread { manager.workDatabase.workSpecDao().setPeriodStartTime(id, System.currentTimeMillis() - 60_000); manager.rescheduleEligibleWork() }.join()
        // Playback stops and the timer returns to Idle once the work runs.
        assertTrue(idleUntil { now(state.playerState) is PlayerState.Stopped && now(state.sleepTimer) == SleepState.Idle })
    }
}
