// Stand-in for ExoPlayer's cast extension (extension-cast is not served, and no Cast device is available here):
// only what the app calls. It is not a Player; it tells its SessionAvailabilityListener when the CastContext's
// device is picked, and loadItems hands the queue to that device (readable as CastPlayer.queue and
// CastContext.queue). The real loadItems' PendingResult is not used by the app, so nothing is returned.
package com.google.android.exoplayer2.ext.cast

import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastContext

class CastPlayer(private val castContext: CastContext) {

    private var sessionAvailabilityListener: SessionAvailabilityListener? = null

    /** The queue last loaded, as given. */
    var queue: List<MediaQueueItem> = emptyList()
        private set

    init {
        castContext.sessionListeners += { sessionAvailabilityListener?.onCastSessionAvailable() }
    }

    fun setSessionAvailabilityListener(listener: SessionAvailabilityListener?) {
        sessionAvailabilityListener = listener
    }

    fun loadItems(items: Array<MediaQueueItem>, startIndex: Int, positionMs: Long, repeatMode: Int) {
        queue = items.toList()
        castContext.queue = queue
    }
}

interface SessionAvailabilityListener {
    fun onCastSessionAvailable()
    fun onCastSessionUnavailable()
}
