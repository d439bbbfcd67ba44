/*
 * Schedules a one-shot delayed job that stops whatever player is active and clears the sleep
 * timer. enqueueSleepWorker builds the request, saves its id under SLEEP_REQUEST_ID, and enqueues
 * it under the single name SLEEP_WORKER with REPLACE, so a new timer supersedes any pending one;
 * cancelSleepWorker reads that id back to cancel the job.
 */
package workers

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.PlayerStop
import core.SleepTimerRemove
import core.send
import extensions.preferenceString
import extensions.preferenceStringPut
import java.util.UUID
import java.util.concurrent.TimeUnit
import support.onPlayerActive

class SleepWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        // SleepTimerRemove is sent both on success and in the catch, so the timer state is cleared
        // even when stopping the player throws.
        return try {
            onPlayerActive {
                send(PlayerStop(it))
            }
            send(SleepTimerRemove)
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            send(SleepTimerRemove)
            Result.failure()
        }
    }
}

private fun Context.saveSleepRequestId(uuid: UUID) = preferenceStringPut(SLEEP_REQUEST_ID, "$uuid")
private fun Context.sleepRequestId() = preferenceString(SLEEP_REQUEST_ID)?.let { UUID.fromString(it) }

private const val SLEEP_REQUEST_ID = "SLEEP_REQUEST_ID"
private const val SLEEP_WORKER = "SLEEP_WORKER"

fun Context.cancelSleepWorker(): WorkManager {
    val workManager = WorkManager.getInstance(this)
    // With no saved id nothing is cancelled; the WorkManager is returned either way so callers can
    // keep using it.
    sleepRequestId()?.let { workManager.cancelWorkById(it) }
    return workManager
}

fun Context.enqueueSleepWorker(delay: Long) =
        WorkManager.getInstance(this).enqueueUniqueWork(SLEEP_WORKER, ExistingWorkPolicy.REPLACE, sleepRequest(delay))

private fun Context.sleepRequest(delay: Long) = OneTimeWorkRequest.Builder(SleepWorker::class.java).setInitialDelay(delay, TimeUnit.MILLISECONDS).build()
        .also { saveSleepRequestId(it.id) }
