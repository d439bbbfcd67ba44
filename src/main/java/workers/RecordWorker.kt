/*
 * Records a stream to disk in the background. The worker copies bytes from a URL into an .mp3 file
 * in a folder under the app's external music directory, until the stream ends or WorkManager stops
 * the work. enqueueRecordWorker runs it as unique work that replaces any running recording.
 * recordRequest saves each request's id in preferences so cancelRecordWorker can later cancel it
 * by that id. Cancelling triggers onStopped, which flips a flag that the copy loop checks before
 * each byte, so the partial file stays on disk; failures are reported through send as RecordError.
 */
package workers

import android.content.Context
import android.os.Environment
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.RecordError
import core.send
import extensions.preferenceString
import extensions.preferenceStringPut
import extensions.string
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.UUID

class RecordWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Volatile because onStopped runs on a different thread from the loop in doWork, and the loop
     * must see the change.
     */
    @Volatile
    private var canRecord = true

    override fun onStopped() {
        super.onStopped()
        canRecord = false
    }

    override fun doWork(): Result {
        return try {
            var byte: Int
            val name = inputData.getString(RECORD_NAME)
            val url = inputData.getString(RECORD_URL)
            val folder = File(
                context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath +
                        File.separator + context.string(R.string.app_folder)
            )
            if (!folder.exists()) {
                folder.mkdirs()
            }
            // Checked again because mkdirs can fail. A missing folder is reported, but the work
            // still ends as success.
            if (folder.exists()) {
                // Both streams are closed when the copy ends, however it ends.
                URL(url).openStream().use { inputStream ->
                    val recordFile = File(folder.path + File.separator + name + ".mp3")
                    FileOutputStream(recordFile).use { fos ->
                        byte = 0
                        // Copy byte by byte until the stream ends or the work is stopped
                        while (byte != -1 && canRecord) {
                            byte = inputStream.read()
                            if (byte != -1) fos.write(byte)
                        }
                    }
                }
            } else send(RecordError("Recording folder not exist"))
            Result.success()
        } catch (e: Exception) {
            // A null exception message is sent as the text "null".
            send(RecordError(e.message.toString()))
            e.printStackTrace()
            Result.failure()
        }
    }
}

val Context.recordRequestId: UUID?
    get() {
        val pref = preferenceString(RECORD_REQUEST_ID)
        // Within this file the value is only written by saveRecordRequestId from UUID.toString, so
        // it parses back; it is null until a request has been built.
        pref?.let { return UUID.fromString(it) }
        return null
    }

private fun Context.recordRequest(recordName: String, recordUrl: String): OneTimeWorkRequest {
    val data = workDataOf(
        RECORD_NAME to recordName,
        RECORD_URL to recordUrl
    )
    val recordRequest = OneTimeWorkRequestBuilder<RecordWorker>()
        .setInputData(data)
        .build()
    saveRecordRequestId(recordRequest.id)
    return recordRequest
}

private fun Context.saveRecordRequestId(uuid: UUID) = preferenceStringPut(
    key = RECORD_REQUEST_ID,
    value = uuid.toString()
)

fun Context.cancelRecordWorker(): WorkManager {
    val workManager = WorkManager.getInstance(this)
    // Cancels only the most recently built request, and does nothing if no id has been saved yet.
    recordRequestId?.let { workManager.cancelWorkById(it) }
    return workManager
}

fun Context.enqueueRecordWorker(recordName: String, recordUrl: String): Operation = WorkManager
    .getInstance(this)
    .enqueueUniqueWork(
        RECORD_WORKER,
        ExistingWorkPolicy.REPLACE,
        recordRequest(recordName, recordUrl)
    )

private const val RECORD_WORKER = "RECORD_WORKER"
private const val RECORD_REQUEST_ID = "RECORD_REQUEST_ID"
private const val RECORD_NAME = "RECORD_NAME"
private const val RECORD_URL = "RECORD_URL"
