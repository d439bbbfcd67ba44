/*
 * Adapts an Rx emitter into an Int callback that forwards each position as onNext.
 */
package extensions

import io.reactivex.ObservableEmitter

private class PageChangeEmitter(private val emitter: ObservableEmitter<Int>) : (Int) -> Unit {
    override fun invoke(position: Int) = emitter.onNext(position)
}
