/*
 * Helpers for views and RxJava: run an action once a view is attached, create a Flowable that
 * drops by default, and update a BehaviorSubject from its current value.
 */
package extensions

import android.view.View
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

fun View.whenAttached(action: Attached.() -> Unit) {
    if(isAttachedToWindow) {
        action(Attached(this))
    } else {
        // The listener is never removed, so the action runs again on every later attach.
        this.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) { action(Attached(this@whenAttached)) }
            override fun onViewDetachedFromWindow(view: View) {}
        })
    }
}

fun <V> flowable(
    strategy: BackpressureStrategy = BackpressureStrategy.DROP,
    emitter: (FlowableEmitter<V>) -> Unit
): Flowable<V> = Flowable.create<V>(emitter, strategy)

/**
 * take(1) reads the current value, or waits for the first one if the subject has none; step's
 * result is then emitted.
 */
fun <A> BehaviorSubject<A>.update(step: (A) -> A): Disposable = take(1).subscribe({
    onNext(step(it))
}, { it.printStackTrace() })
