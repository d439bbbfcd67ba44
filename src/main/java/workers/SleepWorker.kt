package workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.PlayerStop
import core.SleepTimerRemove
import core.send
import support.onPlayerActive

/**
 * Sends SleepTimerRemove whether stopping succeeds or throws, so the timer state is cleared either
 * way.
 */
class SleepWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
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
