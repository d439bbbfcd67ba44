package workers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import support.PhoneCallStateListener

/**
 * Listens to call-state changes once a phone-state broadcast arrives; ringing pauses playback.
 */
class CallReceiver : BroadcastReceiver() {
    // Each broadcast received registers a new PhoneCallStateListener for call-state changes.
    override fun onReceive(context: Context, intent: Intent) {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(
            PhoneCallStateListener(context),
            PhoneStateListener.LISTEN_CALL_STATE
        )
    }
}
