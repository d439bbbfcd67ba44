/*
 * Bridges a text field's TextWatcher callbacks to an RxJava stream by pushing the whole current
 * text to the emitter after each edit.
 */
package extensions

import android.text.Editable
import android.text.TextWatcher

import io.reactivex.ObservableEmitter

class TextChangesWatcher(
    private val emitter:ObservableEmitter<String>
): TextWatcher {
    override fun afterTextChanged(text: Editable) {
        emitter.onNext(text.toString())
    }

    /**
     * The before and during callbacks emit nothing, so each edit produces one value.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

}
