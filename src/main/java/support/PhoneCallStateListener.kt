/*
 * Reacts to phone call state changes so that playback is interrupted when a call starts ringing.
 * On ringing, it passes two callbacks to onPlayerState, each sending PlayerPause with its
 * argument. It then reads the record player state once and stops it if it is loading or playing.
 */
package support

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import core.PlayerPause
import core.RecordPlayerState
import core.RecordPlayerStop
import core.recordPlayer
import core.rx
import core.send
import core.state

import extensions.takeOne

class PhoneCallStateListener(val context: Context) : PhoneStateListener() {
    override fun onCallStateChanged(callState: Int, incomingNumber: String?) {
        super.onCallStateChanged(callState, incomingNumber)
        // Only the ringing state acts; other call states do nothing beyond the base handler.
        if (callState == TelephonyManager.CALL_STATE_RINGING) {
            onPlayerState(
                {
                    send(PlayerPause(it))
                },
                {
                    send(PlayerPause(it))
                }
            )
            // takeOne reads one record player state; Loading and Playing both send
            // RecordPlayerStop for their record with false, and any other state is ignored.
            state.recordPlayer.rx.takeOne {
                when(it) {
                    is RecordPlayerState.Loading -> send(RecordPlayerStop(it.record, false))
                    is RecordPlayerState.Playing -> send(RecordPlayerStop(it.record, false))
                    else -> {}
                }
            }
        }
    }
}
