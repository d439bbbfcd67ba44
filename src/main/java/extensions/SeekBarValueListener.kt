/*
 * Forwards each seek bar progress change into an Rx emitter; the touch start and stop callbacks
 * emit nothing.
 */
package extensions

import android.widget.SeekBar
import io.reactivex.ObservableEmitter

class SeekBarValueListener(private val emitter: ObservableEmitter<SeekBarValue>) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Pairs the new progress with fromUser, which separates user drags from changes made in
        // code.
        emitter.onNext(SeekBarValue(progress, fromUser))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
