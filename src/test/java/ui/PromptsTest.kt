/*
 * Checks prompts the app shows on its own: the reminder notification posted by RemindWorker, the
 * swipe wizard on the player screen and the manufacturer battery warning on home. Each test first
 * drives state through the store or the home activity. It then waits with idleUntil for the UI or
 * WorkManager to react. Most tests then relaunch the activity to prove that a dismissed prompt
 * does not come back. A stub server runs for each test and is stopped afterwards.
 */
package ui

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.AddFavorite
import core.PlayerPlaying
import core.PlayerState
import core.favorites
import core.playerState
import core.send
import core.state
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import ui.player.PlayerActivity
import workers.RemindWorker
import workers.now
import workers.startPlayer
import workers.stations

@RunWith(AppRunner::class)
class PromptsTest {
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() = server.stop()

    // J24: home schedules the monthly reminder; its notification names the station played last.
    @Test fun reminderNamesLastPlayedStation() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val work = WorkManager.getInstance(home)
        // The reminder is registered as unique work under this name, and ENQUEUED means it is
        // scheduled but has not run yet.
        assertTrue(idleUntil { work.getWorkInfosForUniqueWork("REMIND_WORKER").get().any { it.state == WorkInfo.State.ENQUEUED } })
        val station = stations().first()
        home.startPlayer(station)
        // The result is not asserted. The call only waits until the played station is stored as
        // the last played one, which the notification text reads.
        idleUntil { home.settingsLastPlayed == station }

        // Running a one-time RemindWorker now avoids waiting for the scheduled period, since this
        // worker is what posts the notification.
        work.enqueue(OneTimeWorkRequest.from(RemindWorker::class.java))
        val notifications = shadowOf(home.getSystemService(NotificationManager::class.java))
        assertTrue(idleUntil { notifications.allNotifications.isNotEmpty() })
        // Taking the last notification skips any that were posted earlier in the test.
        val title = notifications.allNotifications.last().extras.getString(Notification.EXTRA_TITLE)
        assertEquals(home.getString(R.string.player_reminder_desc, station.name), title)
    }

    // J25: with two favourites the player shows the swipe wizard once; its button ends it for good.
    @Test fun swipeWizardShowsOnceWithTwoFavourites() {
        // Destructuring takes the first two stations, so the list must hold at least two.
        val (first, second) = stations()
        send(AddFavorite(first))
        send(AddFavorite(second))
        send(PlayerPlaying(first))
        // The favourites and the playing state must both be in the store before the player opens,
        // because the wizard needs two favourites.
        idleUntil { now(state.favorites).ids.size >= 2 && now(state.playerState) is PlayerState.Playing }

        Robolectric.buildActivity(PlayerActivity::class.java).setup()
        // The wizard is recognised by its action button and not by dialog type.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.wizard_swipe_favorites_action) != null })
        val wizard = ShadowDialog.getLatestDialog()
        wizard.findViewById<View>(R.id.wizard_swipe_favorites_action).performClick()
        idleUntil(300) { false }
        assertFalse(wizard.isShowing)

        Robolectric.buildActivity(PlayerActivity::class.java).setup()
        idleUntil(1000) { false }
        // The latest dialog is still the same instance, so the second player screen showed no new
        // wizard.
        assertSame(wizard, ShadowDialog.getLatestDialog())
    }

    // J25: on a Huawei phone the battery warning shows on start until its close button is pressed.
    @Test fun huaweiWarningUntilClosed() {
        // The warning is tied to this manufacturer value.
        ShadowBuild.setManufacturer("HUAWEI")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(idleUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } })
        (ShadowDialog.getShownDialogs().single { it is AlertDialog } as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil(300) { false }

        Robolectric.buildActivity(HomeActivity::class.java).setup()
        idleUntil(1000) { false }
        // Shown dialogs are counted across both launches, so exactly one means the second home
        // screen showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is AlertDialog })
    }
}
