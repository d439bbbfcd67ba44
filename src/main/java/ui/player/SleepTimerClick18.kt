package ui.player

import android.view.View
import core.SleepState
import core.rx
import core.sleepTimer
import core.state
import extensions.takeOne

class SleepTimerClick18(private val playerView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // Opens the active or inactive sleep-timer sheet to match the current timer state; the
        // clicked view is unused.
        state.sleepTimer.rx.takeOne{
            when (it) {
                SleepState.Idle -> playerView.setSleepTimerInactiveBottomSheet()
                is SleepState.Active -> playerView.setSleepTimerActiveBottomSheet()
            }
        }
    }
}
