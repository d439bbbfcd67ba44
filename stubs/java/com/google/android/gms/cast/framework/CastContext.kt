// Stand-in for the Cast framework (no Cast device is available here): only what the app calls, plus
// pickDevice(), the user's choice of a device in the cast dialog. There is no device until one is picked; then
// the cast state becomes CONNECTED, the CastStateListeners are told, a session is available to every CastPlayer
// made with this context, and the queue a CastPlayer loads is what the device plays (CastContext.queue).
// Call it on the main thread, as the real one.
package com.google.android.gms.cast.framework

import android.content.Context
import android.view.Menu
import com.google.android.gms.cast.MediaQueueItem

class CastContext private constructor() {

    var castState = CastState.NO_DEVICES_AVAILABLE
        private set

    /** The queue the picked device was last asked to play; empty until something is cast. */
    var queue: List<MediaQueueItem> = emptyList()
        internal set

    private val castStateListeners = mutableListOf<CastStateListener>()

    /** The CastPlayers made with this context, told when a session starts. */
    internal val sessionListeners = mutableListOf<() -> Unit>()

    fun addCastStateListener(listener: CastStateListener) {
        castStateListeners += listener
    }

    /** Picks the device, as the user does in the cast dialog: connects and starts a session. */
    fun pickDevice() {
        castState = CastState.CONNECTED
        castStateListeners.toList().forEach { it.onCastStateChanged(castState) }
        sessionListeners.toList().forEach { it() }
    }

    companion object {
        private var shared: Pair<Context, CastContext>? = null

        /** One per application (so each Robolectric test, with its own Application, starts with no device). */
        @JvmStatic
        fun getSharedInstance(context: Context): CastContext =
            shared?.takeIf { it.first === context.applicationContext }?.second
                ?: CastContext().also { shared = context.applicationContext to it }
    }
}

fun interface CastStateListener {
    fun onCastStateChanged(newState: Int)
}

object CastState {
    const val NO_DEVICES_AVAILABLE = 1
    const val CONNECTED = 4
}

object CastButtonFactory {
    /** The route button: the menu item; a click on it opens no dialog but picks the device at once. */
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, menu: Menu, menuResourceId: Int) =
        menu.findItem(menuResourceId)?.setOnMenuItemClickListener {
            CastContext.getSharedInstance(context).pickDevice()
            true
        }
}
