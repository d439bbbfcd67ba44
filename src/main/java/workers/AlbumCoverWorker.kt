package workers

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.workDataOf
import core.MetaData
import core.gson
import extensions.preferenceString
import extensions.preferenceStringPut
import java.util.UUID

private const val ALBUM_WORKER = "ALBUM_WORKER"

private const val ALBUM_REQUEST_ID = "ALBUM_REQUEST_ID"

private val Context.albumRequestId: UUID?
    get() {
        val pref = preferenceString(ALBUM_REQUEST_ID)
        // UUID.fromString throws on a stored value that is not a valid UUID; null is returned only
        // when no id was ever saved.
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
    // The id is stored when the request is built, before it is enqueued, so it always names the
    // most recently built album request.
    saveAlbumRequestId(albumRequest.id)
    return albumRequest
}

private fun Context.saveAlbumRequestId(uuid: UUID) = preferenceStringPut(
    key = ALBUM_REQUEST_ID,
    value = uuid.toString()
)

fun Context.enqueueAlbumWorker(albumUrl: String, metadata: MetaData): Operation = WorkManager
    .getInstance(this)
    .enqueueUniqueWork(
        ALBUM_WORKER,
        ExistingWorkPolicy.REPLACE,
        albumRequest(albumUrl, metadata)
    )

/**
 * These keys must match the private copies declared in AlbumWorker.kt.
 */
private const val ALBUM_URL = "ALBUM_URL"
private const val ALBUM_META = "ALBUM_META"
