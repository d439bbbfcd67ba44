package ui.player

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.snack
import extensions.string

class RecordingBufferingClickListener(
    private val actions: PlayerActions
) : View.OnClickListener {
    /**
     * The message is shown on player_parent inside the player view, not on the clicked view.
     */
    override fun onClick(v: View?) = actions.playerView.findViewById<ConstraintLayout>(R.id.player_parent).snack(actions.playerView.string(R.string.player_recording_buffering))
}
