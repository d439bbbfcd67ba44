package ui.player

import android.view.View
import core.SleepState
import core.rx
import core.sleepTimer
import core.state
import extensions.takeOne

/**
 * The timer button's action in every player state; the clicked view is unused.
 */
class SleepTimerClickListener(
    private val player: PlayerViewAttached
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Show the bottom sheet matching the current sleep timer state
        state.sleepTimer.rx.takeOne {
            // Idle is matched as a single object, Active by type with is.
            when (it) {
                SleepState.Idle -> player.playerView.showSleepTimerInactiveBottomSheet()
                is SleepState.Active -> player.playerView.showSleepTimerActiveBottomSheet()
            }
        }
    }
}
