/*
 * Starts and stops station playback through the BackgroundPlayer service. startPlayer first
 * publishes the network state. Then, when only-Wi-Fi playback is set and Wi-Fi is down, it shows a
 * warning toast. Otherwise it starts a thread that records the station as last played and starts
 * the service with the station as JSON, keyed by the Station class name.
 */
package workers

import android.content.Context
import android.content.Intent
import android.os.Build
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.NetState
import core.PlayerStop
import core.Station
import core.UpdateNetState
import core.gson
import core.send
import extensions.isDataConnected
import extensions.isWifiConnected
import extensions.string
import extensions.toast
import ui.settingsLastPlayed
import ui.settingsOnlyWifiConnection

fun Context.startPlayer(station: Station) {
    fun invokePlay() = Thread {
        settingsLastPlayed(station)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(Intent(this, BackgroundPlayer::class.java).putExtra(Station::class.java.name,
                    gson.toJson(station, Station::class.java)))
        else startService(Intent(this, BackgroundPlayer::class.java).putExtra(Station::class.java.name,
                gson.toJson(station, Station::class.java)))
    }.start()

    // Wi-Fi is checked first, so with both connected the state is WIFI.
    if (isWifiConnected()) send(UpdateNetState(NetState.WIFI)) else if (isDataConnected())
        send(UpdateNetState(NetState.DATA)) else send(UpdateNetState(NetState.OFFLINE))

    if (settingsOnlyWifiConnection) if (!isWifiConnected()) {
        toast(string(R.string.player_net_warning_message))
    } else invokePlay() else invokePlay()
}

// The service releases its player and leaves the foreground when the state turns Stopped.
fun stopPlayer(context: Context, station: Station) = send(PlayerStop(station))
