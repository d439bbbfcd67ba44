/*
 * Fetches an album cover from a URL in the background and publishes it through send as an
 * AlbumCoverBitmap, paired with its track metadata. enqueueAlbumWorker builds the request by
 * packing the URL and the metadata as JSON into the input data and saving the request id in
 * preferences. It then enqueues the request as unique work that replaces any earlier cover job.
 * The worker decodes the image twice, first for its size and then downsampled, and scales the
 * result to 300x300. When the download or decode fails, it sends the bundled missing-cover image
 * instead.
 */
package workers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.AlbumCoverBitmap
import core.MetaData
import core.gson
import core.send
import extensions.preferenceString
import extensions.preferenceStringPut
import java.io.InputStream
import java.net.URL
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow

class AlbumWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            val url = inputData.getString(ALBUM_URL)
            // This parse is outside the inner try, so malformed metadata JSON reaches the outer
            // catch and no cover is sent, because there is no MetaData to pair it with.
            val meta = gson.fromJson(inputData.getString(ALBUM_META), MetaData::class.java)
            var inputStream: InputStream? = null
            try {
                inputStream = URL(url).openStream()

                val option = BitmapFactory.Options()
                // A bounds-only decode fills just outWidth and outHeight and returns no bitmap. It
                // still consumes the stream, which is why the stream is closed here and opened
                // again below.
                option.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, option)
                inputStream.close()

                // Power-of-two sample size so the longer side comes down to about 300px
                var scale = 1
                // Example: for 1200x800, ln(300/1200)/ln(0.5) = 2, so scale is 4 and the decode is
                // 300x200. A 1000px side gives 1.74, which rounds up to 2, so scale is 4 and the
                // side becomes 250px; the scaling below stretches it to 300. If the bounds decode
                // failed, both sizes stay -1 and scale stays 1.
                if (option.outHeight > 300 || option.outWidth > 300) {
                    scale = 2.0.pow(
                        ceil(
                            ln(300.toDouble() / max(option.outHeight, option.outWidth)) /
                                    ln(0.5)
                        ).toInt()
                    ).toInt()
                }
                inputStream = URL(url).openStream()
                val newOption = BitmapFactory.Options()
                newOption.inSampleSize = scale

                val bitmap = BitmapFactory.decodeStream(inputStream, null, newOption)
                val cover: Bitmap = bitmap?.let {
                    // The fixed 300x300 target ignores aspect ratio, so non-square covers are
                    // stretched. A null decode of unreadable data falls back to the bundled cover.
                    Bitmap.createScaledBitmap(it, 300, 300, false)
                } ?: Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(context.resources, R.drawable.missing_cover),
                    300, 300,
                    false
                )

                send(AlbumCoverBitmap(meta, cover))
                Result.success()
            } catch (e: Exception) {
                val cover = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(context.resources, R.drawable.missing_cover),
                    300, 300,
                    false
                )
                send(AlbumCoverBitmap(meta, cover))
                // The fallback cover is sent before failing, so listeners still get a cover for
                // this metadata.
                Result.failure()
            } finally {
                // Closes the second stream, or the first one if an exception came before it was
                // closed.
                inputStream?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure()
        }
    }
}

private const val ALBUM_WORKER = "ALBUM_WORKER"

private const val ALBUM_REQUEST_ID = "ALBUM_REQUEST_ID"

private val Context.albumRequestId: UUID?
    get() {
        val pref = preferenceString(ALBUM_REQUEST_ID)
        pref?.let { return UUID.fromString(it) }
        return null
    }

private fun Context.albumRequest(albumUrl: String, metadata: MetaData): OneTimeWorkRequest {
    val data = workDataOf(
        ALBUM_URL to albumUrl,
        ALBUM_META to gson.toJson(metadata)
    )
    val albumRequest = OneTimeWorkRequestBuilder<AlbumWorker>()
        .setInputData(data)
        .build()
    // Every request built here overwrites the stored album request id.
    saveAlbumRequestId(albumRequest.id)
    return albumRequest
}

private fun Context.saveAlbumRequestId(uuid: UUID) = preferenceStringPut(
    key = ALBUM_REQUEST_ID,
    value = uuid.toString()
)

/**
 * REPLACE cancels any pending or running cover job under the same unique name, so only the latest
 * requested cover is fetched.
 */
fun Context.enqueueAlbumWorker(albumUrl: String, metadata: MetaData): Operation = WorkManager
    .getInstance(this)
    .enqueueUniqueWork(
        ALBUM_WORKER,
        ExistingWorkPolicy.REPLACE,
        albumRequest(albumUrl, metadata)
    )

private const val ALBUM_URL = "ALBUM_URL"
private const val ALBUM_META = "ALBUM_META"
