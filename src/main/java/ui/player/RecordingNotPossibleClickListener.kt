/*
 * On click, finds the player_parent ConstraintLayout in the attached player view and shows a
 * snackbar with the player_recording_no_possible string; the clicked view plays no part.
 */
package ui.player

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.snack
import extensions.string

class RecordingNotPossibleClickListener(
    private val player: PlayerViewAttached
) : View.OnClickListener {
    override fun onClick(v: View?) = player.playerView.findViewById<ConstraintLayout>(R.id.player_parent).snack(player.playerView.string(R.string.player_recording_no_possible))
}
