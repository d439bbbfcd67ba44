/*
 * Plays one station's stream in a foreground service and keeps it in step with the shared app
 * state. onStartCommand posts the notification for the station in the intent and sends
 * PlayerStart. On its first call it also subscribes to playerState, albumCover and
 * albumCoverBitmap. A Loading state for a station other than the current one replaces the
 * ExoPlayer. The player's listener sends PlayerLoading, PlayerPlaying, PlayerStop or PlayerError
 * back, and Paused, Stopped or Error release it and leave the foreground. ICY titles become meta,
 * which drives a cover lookup whose bitmap ends up as the notification's large icon.
 */
package workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleService
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.upstream.HttpDataSource
import core.GetAlbumCover
import core.MetaData
import core.NetState
import core.PlayerError
import core.PlayerLoading
import core.PlayerPlaying
import core.PlayerStart
import core.PlayerState
import core.PlayerStop
import core.Station
import core.UpdateMetaData
import core.UpdateNetState
import core.albumCover
import core.albumCoverBitmap
import core.playerState
import core.rx
import core.send
import core.state
import extensions.NetworkData
import extensions.fromExtra
import extensions.isDataConnected
import extensions.isWifiConnected
import extensions.string
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import support.hasPermissionPhoneState
import support.onPlayerActive
import support.onPlayerInActive
import ui.HomeActivity
import ui.settingStopOnCall
import ui.settingStopOnRemoveHeadphones
import ui.settingsHqStream

/**
 * Plays the station's stream in the foreground and follows state.playerState, as RecordsPlayer does
 * for records.
 */
class BackgroundPlayer : LifecycleService() {

    /**
     * Non-null only between createPlayer and releasePlayer. The start check, the Loading branch,
     * sendNetState and the bitmap binding all read its nullness as "a player exists".
     */
    private var exoPlayer: SimpleExoPlayer? = null
    // The station the current player was built for, and its latest track.
    private var station: Station? = null
    private var meta: MetaData? = null
    /**
     * The track whose cover link was last handed to enqueueAlbumWorker. It is compared with meta,
     * so repeated albumCover emissions for the same track enqueue the worker only once; a new
     * title makes the two differ again.
     */
    private var coverRequested: MetaData? = null

    private val NOTIFICATION_ID = 123002
    private val NOTIFICATION_CHANNEL_ID = "PLAYER_NOTIFICATION_CHANNEL_ID"
    private val NOTIFICATION_ACTION_EXIT = "PLAYER_NOTIFICATION_ACTION_EXIT"

    private val notifyManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * Set in onCreate, before any onStartCommand can call notification. Every update changes this
     * builder in place, so a large icon set by the bitmap binding stays until notification is
     * called with null meta.
     */
    private lateinit var builder: NotificationCompat.Builder

    /**
     * Null until the first onStartCommand, so the state streams are subscribed once per service
     * instance however many start commands arrive; bind ends each of them at ON_DESTROY.
     */
    private var stateDisposables: List<Disposable>? = null

    // Connection changes while a player exists are published for the Wi-Fi-only sheets.
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = sendNetState()
        override fun onLost(network: Network) = sendNetState()
    }

    /**
     * The builder must exist before onStartCommand posts the notification. The call receiver's
     * observer is added here so that it sees the ON_START dispatched later from onStartCommand.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationBuilder()
        registerCallReceiver()
        // registerDefaultNetworkCallback needs API 24, so on older versions this service publishes
        // no connection changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Only the exit action takes this path; the Stopped state that follows releases the player
        // and leaves the foreground through the playerState binding.
        if (intent?.action == NOTIFICATION_ACTION_EXIT) onPlayerActive { send(PlayerStop(it)) }
        // The notification is posted first, so startForeground follows a startForegroundService
        // call at once. The current track is kept only when the intent names the same station:
        // starting A again while A plays keeps its title, while starting B shows B's description.
        intent?.fromExtra<Station>()?.let {
            notification(it, if (station == it) meta else null)
            // A station that is already loading or playing is not started again.
            if (exoPlayer == null || station != it) send(PlayerStart(it))
        }

        if (stateDisposables == null) stateDisposables = listOf(
            state.playerState.rx.bind {
                when (it) {
                    PlayerState.Initial -> releasePlayer()
                    // PlayerLoading from buffering makes a new Loading for the same station, which
                    // keeps the player.
                    is PlayerState.Loading -> if (exoPlayer == null || station != it.station) {
                        // Example: A plays and the user starts B, so Loading(B) arrives while
                        // station is A. A's player is released, B's notification is shown without
                        // a track, and B's player is built.
                        releasePlayer()
                        notification(it.station, null)
                        createPlayer(it.station)
                    }
                    is PlayerState.Playing -> notification(it.station, meta)
                    is PlayerState.Paused, is PlayerState.Stopped, is PlayerState.Error -> {
                        releasePlayer()
                        stopService()
                        notificationCancel()
                    }
                }
            },
            // The cover found for the current track goes to the bitmap worker, whose bitmap becomes
            // the notification's large icon.
            state.albumCover.rx.bind { covers ->
                val cover = meta?.let { covers[it] }
                // Only a non-blank cover link for the current track that has not been requested
                // yet is enqueued; an emission that holds nothing under meta does nothing.
                if (cover is NetworkData.Value && !cover.value.cover.isNullOrBlank() && coverRequested != meta) {
                    coverRequested = meta
                    enqueueAlbumWorker(cover.value.cover!!, cover.value.metaData)
                }
            },
            state.albumCoverBitmap.rx.bind { bitmaps ->
                val bitmap = meta?.let { bitmaps[it] }
                // A bitmap that arrives after the player was released posts no notification, so a
                // stopped station does not reappear in the shade.
                if (bitmap != null && exoPlayer != null) {
                    builder.setLargeIcon(bitmap)
                    notifyManager.notify(NOTIFICATION_ID, builder.build())
                }
            }
        )

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        releasePlayer()
        notificationCancel()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        // The block is handed to onPlayerInActive; when it runs, the notification is cancelled and
        // the service stops itself.
        onPlayerInActive {
            notificationCancel()
            stopSelf()
        }
    }

    private fun createPlayer(station: Station) {
        // Set before the stream check, so a station with no streams still becomes the current one
        // and its PlayerError names it. Clearing meta keeps the previous station's track out of
        // the new notification and cover lookup.
        this.station = station
        this.meta = null
        // Streams are sorted by quality, so HQ takes the last one and LQ the first.
        val stream = (if (settingsHqStream) station.streams.lastOrNull() else station.streams.firstOrNull())
            ?: return send(PlayerError(station, string(R.string.player_unknown_error)))

        exoPlayer = SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this)).build().apply {
            // The true argument lets ExoPlayer handle audio focus, pausing or ducking when another
            // app takes it; such a pause reaches the listener as READY without playWhenReady.
            setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build(),
                true
            )
            setWakeMode(C.WAKE_MODE_NETWORK)
            // Unplugging headphones pauses ExoPlayer, which is then sent as a stop.
            setHandleAudioBecomingNoisy(settingStopOnRemoveHeadphones)

            addListener(object : Player.Listener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        // Buffering sends PlayerLoading for the same station; the Loading branch
                        // keeps the player because exoPlayer is set and the station matches.
                        Player.STATE_BUFFERING -> send(PlayerLoading(station))
                        // READY with playWhenReady false means playback was paused, for instance
                        // by a focus loss or noisy audio, and is reported as a stop. STATE_IDLE
                        // sends nothing.
                        Player.STATE_READY -> send(if (playWhenReady) PlayerPlaying(station) else PlayerStop(station))
                        Player.STATE_ENDED -> send(PlayerStop(station))
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    // The same message order as the own-station probe.
                    val cause = error.cause
                    // InvalidResponseCodeException is itself an HttpDataSourceException, so it is
                    // tested first. A 404 gets its own message, while any other code, say 503, and
                    // other HTTP failures read as a connection problem. Every other error uses its
                    // own message, then its cause's, then the generic text.
                    val message = if (cause is HttpDataSource.InvalidResponseCodeException && cause.responseCode == 404) string(R.string.player_error_404)
                    else if (cause is HttpDataSource.HttpDataSourceException) string(R.string.api_error_conn_problem)
                    else error.message ?: cause?.message ?: string(R.string.player_unknown_error)
                    send(PlayerError(station, message))
                }

                // ICY titles become the station's metadata and ask for its album cover.
                override fun onMetadata(metadata: Metadata) {
                    for (i in 0 until metadata.length()) {
                        val title = (metadata.get(i) as? IcyInfo)?.title
                        // Repeats of the current title are skipped, so a stream that keeps
                        // resending its title asks for the cover only once.
                        if (title.isNullOrBlank() || title == meta?.text) continue
                        meta = MetaData(title, station)
                        send(UpdateMetaData(title, station))
                        send(GetAlbumCover(MetaData(title, station)))
                        notification(station, meta)
                    }
                }
            })

            setMediaItem(MediaItem.fromUri(stream.link))
            prepare()
            play()
        }
    }

    private fun notification(station: Station, meta: MetaData?) {
        // The builder is reused, so without clearing, addAction below would stack one more close
        // button on every update.
        builder.clearActions()
        if (meta == null) builder.setLargeIcon(null)

        val pendingExit = PendingIntent.getService(
            this, 3, Intent(this, this.javaClass).setAction(NOTIFICATION_ACTION_EXIT), PendingIntent.FLAG_UPDATE_CURRENT
        )

        builder.apply {
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSound(null)
            setDefaults(0)
            setOnlyAlertOnce(true)
            setContentTitle(station.name)
            setContentText(meta?.text ?: station.desc)
            setSmallIcon(R.drawable.ic_library_music_black_24dp)
            setAutoCancel(false)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) priority = NotificationCompat.PRIORITY_HIGH
            addAction(R.drawable.ic_close_white_24px, getString(R.string.player_notification_exit), pendingExit)

            // intent on tap to open app
            TaskStackBuilder.create(this@BackgroundPlayer).run {
                addParentStack(HomeActivity::class.java)
                addNextIntent(Intent(this@BackgroundPlayer, HomeActivity::class.java))
                setContentIntent(getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT))
            }
        }

        // Posting through startForeground on every update both refreshes the notification and
        // keeps the service in the foreground, which startForegroundService requires.
        startForeground(NOTIFICATION_ID, builder.build())
    }

    private fun notificationCancel() {
        notifyManager.cancel(NOTIFICATION_ID)
    }

    private fun stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true) else stopSelf()
    }

    private fun sendNetState() {
        // Published only while a player exists. Wi-Fi is checked first, so with both Wi-Fi and
        // mobile data up the state is WIFI.
        if (exoPlayer != null) send(
            UpdateNetState(if (isWifiConnected()) NetState.WIFI else if (isDataConnected()) NetState.DATA else NetState.OFFLINE)
        )
    }

    private fun registerCallReceiver() {
        // The permission and the setting are read once, at creation, so changing the setting
        // affects only the next service instance. The receiver is registered at ON_START and
        // unregistered at ON_DESTROY.
        if (hasPermissionPhoneState() && settingStopOnCall) {
            val receiver = CallReceiver()
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) registerReceiver(receiver, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
                if (event == Lifecycle.Event.ON_DESTROY) unregisterReceiver(receiver)
            })
        }
    }

    private fun createNotificationBuilder() {
        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, string(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            channel.enableVibration(false)
            notifyManager.createNotificationChannel(channel)
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        } else NotificationCompat.Builder(this)
    }

    /**
     * Observes on the main thread, where the player lives, until the service is destroyed.
     */
    private fun <A> Observable<A>.bind(action: (A) -> Unit): Disposable = this
        .takeUntil(Observable.create<Unit> { emitter ->
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
            })
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ action(it) }, { it.printStackTrace() })

    private fun releasePlayer() {
        exoPlayer?.release()
        exoPlayer = null
    }
}
