/*
 * Registers callbacks that run whenever a chosen lifecycle event is dispatched, either on a
 * Lifecycle directly or, for a View, on activity.lifecycle. Each helper adds a new observer that
 * is never removed.
 */
package extensions

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

fun Lifecycle.onEvent(event: Lifecycle.Event, action: () -> Unit) {
    addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, currentEvent: Lifecycle.Event) {
            // The action runs on every matching event, not just the first. An observer added late
            // is first brought up to the current state, so onCreate on an already resumed
            // lifecycle fires at once.
            if (event == currentEvent) action()
        }
    })
}

fun Lifecycle.onCreate(action: () -> Unit) = onEvent(Lifecycle.Event.ON_CREATE, action)
fun Lifecycle.onResume(action: () -> Unit) = onEvent(Lifecycle.Event.ON_RESUME, action)
fun Lifecycle.onStart(action: () -> Unit) = onEvent(Lifecycle.Event.ON_START, action)
fun Lifecycle.onPause(action: () -> Unit) = onEvent(Lifecycle.Event.ON_PAUSE, action)
fun Lifecycle.onStop(action: () -> Unit) = onEvent(Lifecycle.Event.ON_STOP, action)
fun Lifecycle.onDestroy(action: () -> Unit) = onEvent(Lifecycle.Event.ON_DESTROY, action)

fun View.onCreate(action: () -> Unit) = activity.lifecycle.onCreate(action)
fun View.onResume(action: () -> Unit) = activity.lifecycle.onResume(action)
fun View.onStart(action: () -> Unit) = activity.lifecycle.onStart(action)
fun View.onPause(action: () -> Unit) = activity.lifecycle.onPause(action)
fun View.onStop(action: () -> Unit) = activity.lifecycle.onStop(action)
fun View.onDestroy(action: () -> Unit) = activity.lifecycle.onDestroy(action)
