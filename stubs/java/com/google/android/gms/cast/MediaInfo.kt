// Stand-in for the Cast SDK's media descriptions (no Cast device is available here): MediaInfo, MediaMetadata
// and MediaQueueItem with only what the app calls, readable so that a run can see what was cast.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaInfo private constructor(
    val contentId: String,
    val streamType: Int,
    val contentType: String?,
    val metadata: MediaMetadata?
) {
    class Builder(private val contentId: String) {
        private var streamType = STREAM_TYPE_BUFFERED
        private var contentType: String? = null
        private var metadata: MediaMetadata? = null
        fun setStreamType(streamType: Int) = apply { this.streamType = streamType }
        fun setContentType(contentType: String) = apply { this.contentType = contentType }
        fun setMetadata(metadata: MediaMetadata) = apply { this.metadata = metadata }
        fun build() = MediaInfo(contentId, streamType, contentType, metadata)
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
    }
}

class MediaMetadata(val mediaType: Int) {
    private val strings = mutableMapOf<String, String>()
    val images = mutableListOf<WebImage>()

    fun putString(key: String, value: String) {
        strings[key] = value
    }

    fun getString(key: String): String? = strings[key]

    fun addImage(image: WebImage) {
        images += image
    }

    companion object {
        const val MEDIA_TYPE_MUSIC_TRACK = 3
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
        const val KEY_ALBUM_ARTIST = "com.google.android.gms.cast.metadata.ALBUM_ARTIST"
    }
}

class MediaQueueItem private constructor(val media: MediaInfo) {
    /** Like the real one, refuses a null MediaInfo with IllegalArgumentException. */
    class Builder(private val media: MediaInfo?) {
        init {
            require(media != null) { "media cannot be null." }
        }

        fun build() = MediaQueueItem(media!!)
    }
}
