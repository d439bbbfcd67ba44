package extensions

import android.view.View
import core.AppState
import core.rx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import zoom.Getter

/**
 * Binds streams to an attached view: values are handled on the main thread, errors are printed, and
 * every binding is disposed when the view detaches.
 */
class Attached(val view: View) {
    private val disposables = CompositeDisposable()

    init {
        view.addOnAttachStateChangeListener(DetachListener { disposables.clear() })
    }

    fun <T> bindUntilDetached(source: Observable<T>, action: NestedScope.(T) -> Unit): Disposable =
        source.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ NestedScope.action(it) }, { it.printStackTrace() })
            .also { disposables.add(it) }

    fun <T> bindUntilDetached(source: Getter<AppState, T>, action: NestedScope.(T) -> Unit): Disposable =
        bindUntilDetached(source.rx, action)

    @JvmName("bindReceiverUntilDetached")
    fun <T> Observable<T>.bindUntilDetached(action: NestedScope.(T) -> Unit): Disposable = bindUntilDetached(this, action)

    /**
     * Also disposed when the paired view detaches.
     */
    fun <T> bind(source: Pair<View, Observable<T>>, action: NestedScope.(T) -> Unit): Disposable =
        bindUntilDetached(source.second, action).also { d ->
            source.first.addOnAttachStateChangeListener(DetachListener { d.dispose() })
        }
}
