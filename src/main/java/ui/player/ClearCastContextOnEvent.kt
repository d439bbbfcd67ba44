/*
 * Lifecycle observer that empties a shared CastContext holder when the configured event arrives;
 * every other event leaves the stored context in place.
 */
package ui.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.cast.framework.CastContext
import kotlin.jvm.internal.Ref

class ClearCastContextOnEvent(
  private val event: Lifecycle.Event,
  private val castContext: Ref.ObjectRef<CastContext?>
) :
  LifecycleEventObserver {
  override fun onStateChanged(source: LifecycleOwner, currentEvent: Lifecycle.Event) {
    if (event == currentEvent) {
      castContext.element = null
    }
  }
}
