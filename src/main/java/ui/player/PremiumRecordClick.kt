/*
 * Makes the player's record button a toggle that only subscribers can use. The click first reads
 * the premium state: non-subscribers are sent to the premium screen, and subscribers are asked for
 * permission to write to external storage. With that permission, the recorder state picks the
 * action. An active recording is stopped by sending RecordStop and cancelling the record worker.
 * Any other state starts a new recording by sending RecordStart and enqueuing a worker with the
 * stream link and a generated name.
 */
package ui.player

import android.Manifest
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.tbruyelle.rxpermissions2.RxPermissions
import core.MetaData
import core.PremiumState
import core.RecordStart
import core.RecordState
import core.RecordStop
import core.Station
import core.premiumActive
import core.recorder
import core.rx
import core.send
import core.state
import extensions.alert
import extensions.dateFormat
import extensions.activity
import extensions.snack
import extensions.string
import extensions.takeOne
import java.util.Date
import ui.showCopyright
import ui.startPremiumActivity
import workers.cancelRecordWorker
import workers.enqueueRecordWorker

class PremiumRecordClick(private val playerView: View, private val station: Station, private val meta: MetaData?) : View.OnClickListener {
    override fun onClick(view: View) {
        state.premiumActive.rx.takeOne {
            if (it == PremiumState.SUBSCRIBED) {
                // If storage permission is refused, nothing is recorded and only a snackbar is
                // shown.
                RxPermissions(playerView.activity as FragmentActivity).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).takeOne { permission ->
                    if (permission.granted) {
                        // The warning does not block recording, which starts at the same time.
                        // Confirming the warning only clears the flag, so the warning is not shown
                        // on later clicks.
                        if (playerView.showCopyright) {
                            playerView.alert(playerView.string(R.string.warning_personal_title), playerView.string(R.string.warning_personal_message), R.string.warning_personal_action,
                                    onPositive = {
                                        playerView.showCopyright(false)
                                    })
                        }

                        state.recorder.rx.takeOne { recordState ->
                                when (recordState) {
                                    is RecordState.Recording -> {
                                        // The stop event carries the running recording's name. The
                                        // worker is also cancelled, so the background job ends
                                        // along with the state change.
                                        send(RecordStop(recordState.recordName))

                                        playerView.context.cancelRecordWorker()
                                    }
                                    is RecordState.Initial, is RecordState.Error, is RecordState.Finished -> {
                                        // Takes the last stream in the station's list, so the
                                        // station needs at least one stream or last() throws.
                                        val streamLink = station.streams.last().link
                                        // the recording is named after the current track, or after the station when the track is unknown
                                        val name = if (meta?.text != null && meta?.text != playerView.context.string(R.string.player_meta_unknown)) (meta?.text
                                                ?: null) + " " + Date().dateFormat("dd.MM.yyyy_HH_mm_ss") else station.name + " " + Date().dateFormat("dd.MM.yyyy_HH_mm_ss")

                                        // The start event and the worker get the same generated
                                        // name, so both refer to the same recording.
                                        send(RecordStart(station, name))

                                        playerView.context.enqueueRecordWorker(name, streamLink)
                                    }
                                }
                        }
                    } else {
                        playerView.findViewById<ConstraintLayout>(R.id.player_parent).snack(R.string.permission_never_storage_title)
                    }
                }
            } else {
                // Non-subscribers see no permission prompt, and no recording starts.
                playerView.startPremiumActivity()
            }
        }
    }

}
