/*
 * Posts a reminder notification roughly every 30 days that names the last played item.
 * enqueueRemindWorker schedules a periodic request with a 30-day first delay under a unique name
 * with REPLACE, so each call restarts the 30-day wait. remindRequest saves the request id in
 * preferences, and cancelRemindWorker cancels by that id. On each run the worker sets up a channel
 * on API 26+, picks the last played item's name or falls back to the app name, and posts a
 * notification that opens HomeActivity.
 */
package workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.preferenceString
import extensions.preferenceStringPut
import extensions.string
import ui.HomeActivity
import ui.settingsLastPlayed
import java.util.UUID
import java.util.concurrent.TimeUnit

private const val REMIND_WORKER = "REMIND_WORKER"

/**
 * A different key from ALBUM_REQUEST_ID and RECORD_REQUEST_ID, so each worker's stored id is kept
 * apart.
 */
private const val REMIND_REQUEST_ID = "REQUEST_ID"

private fun Context.saveRemindRequestId(uuid: UUID) =
    preferenceStringPut(key = REMIND_REQUEST_ID, value = uuid.toString())

private val Context.remindRequestId: UUID?
    get() {
        val pref = preferenceString(REMIND_REQUEST_ID)
        pref?.let { return UUID.fromString(it) }
        return null
    }

private fun Context.remindRequest(): PeriodicWorkRequest {
    val remindRequest =
        PeriodicWorkRequestBuilder<RemindWorker>(30, TimeUnit.DAYS)
            .setInitialDelay(30, TimeUnit.DAYS)
            .build()
    // Every request built overwrites the stored id, so cancelling targets the latest schedule.
    saveRemindRequestId(remindRequest.id)
    return remindRequest
}


fun Context.cancelRemindWorker(): WorkManager {
    val workManager = WorkManager.getInstance(this)
    // Nothing is cancelled when no id has been saved yet.
    remindRequestId?.let { workManager.cancelWorkById(it) }
    return workManager
}

fun Context.enqueueRemindWorker(): Operation = WorkManager
    .getInstance(this)
    .enqueueUniquePeriodicWork(
        REMIND_WORKER,
        ExistingPeriodicWorkPolicy.REPLACE,
        remindRequest()
    )


class RemindWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    private val NOTIFICATION_REMIND_ID = 12304
    private val NOTIFICATION_REMIND_CHANNEL_ID = "NOTIFICATION_REMIND_CHANNEL_ID"

    // Any exception while building or posting the notification is logged and returned as failure.
    override fun doWork() = try {
        notification()
        Result.success()
    } catch (e: Exception) {
        e.printStackTrace()
        Result.failure()
    }

    private fun notification() {
        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.string(R.string.settings_remind_monthly)
            val channel =
                NotificationChannel(NOTIFICATION_REMIND_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
            // Safe to call on every run, since recreating an existing channel keeps its importance
            // unchanged.
            notificationManager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(context, NOTIFICATION_REMIND_CHANNEL_ID)
        } else builder = NotificationCompat.Builder(context)
        // Falls back to the app name when settingsLastPlayed is null.
        val name = context.settingsLastPlayed?.name ?: context.string(R.string.app_name)
        builder.setContentTitle(context.string(R.string.player_reminder_desc, name))
        builder.setContentText(context.string(R.string.player_reminder_title, name))
        builder.setSmallIcon(R.mipmap.ic_launcher)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(HomeActivity::class.java)
        stackBuilder.addNextIntent(Intent(context, HomeActivity::class.java))
        // Tapping opens HomeActivity on top of its declared parent stack, with FLAG_UPDATE_CURRENT
        // refreshing the same PendingIntent on each run.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
        // A fixed id, so a new reminder replaces one still shown instead of stacking.
        notificationManager.notify(NOTIFICATION_REMIND_ID, builder.build())
    }
}
