package ui.player

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.snack
import extensions.string

class RecordUnavailableClick20(playerView: View) : View.OnClickListener {
    private val playerView = playerView

    override fun onClick(view: View) {
        // Only shows a snackbar on player_parent saying recording is not possible; nothing is
        // started.
        playerView.findViewById<ConstraintLayout>(R.id.player_parent).snack(playerView.string(R.string.player_recording_no_possible))
    }
}
