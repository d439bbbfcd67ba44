/*
 * Plays a saved recording with ExoPlayer in a foreground service, driven by a shared player state
 * rather than by intents. startRecordPlayer starts the service and sends RecordPlayerStart. The
 * service subscribes once to state.recordPlayer: it builds a player on Loading, and on Stopped,
 * Paused or Error it releases the player, drops foreground status and cancels the notification.
 * ExoPlayer callbacks and the notification's exit action feed back into that state by sending
 * events such as RecordPlayerPlaying, RecordPlayerNext or RecordPlayerStop. A 250 ms ticker
 * publishes position and duration, and every subscription ends on the service's ON_DESTROY.
 */
package workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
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
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import core.Record
import core.RecordPlayerError
import core.RecordPlayerLoading
import core.RecordPlayerNext
import core.RecordPlayerPlaying
import core.RecordPlayerPosition
import core.RecordPlayerStart
import core.RecordPlayerState
import core.RecordPlayerStop
import core.recordPlayer
import core.rx
import core.send
import core.state
import extensions.string
import extensions.takeOne
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import support.hasPermissionPhoneState
import support.onPlayerInActive
import ui.HomeActivity
import ui.settingStopOnCall
import ui.settingStopOnRemoveHeadphones

/**
 * On API 26+ a service started with startForegroundService must soon call startForeground. Here
 * notificationPlaying does that when the state reaches Loading.
 */
fun Context.startRecordPlayer(record: Record, autoPlay: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(Intent(this, RecordsPlayer::class.java))
    } else {
        startService(Intent(this, RecordsPlayer::class.java))
    }
    send(RecordPlayerStart(record, autoPlay))
}

class RecordsPlayer : LifecycleService() {

    /**
     * Null whenever no recording is loaded. Every use outside createPlayer's apply block goes
     * through ?., so calls after releasePlayer do nothing.
     */
    private var exoPlayer: SimpleExoPlayer? = null

    private val NOTIFICATION_ID = 123001
    private val NOTIFICATION_CHANNEL_ID = "REC_NOTIFICATION_CHANNEL_ID"
    private val NOTIFICATION_ACTION_EXIT = "REC_NOTIFICATION_ACTION_EXIT"

    private val notifyManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * Created once in onCreate and reused for every notification, which is why notificationPlaying
     * clears its old actions first.
     */
    private lateinit var builder: NotificationCompat.Builder

    /**
     * Each subscription is created at most once per service instance, on the first onStartCommand,
     * and ends through bind when the service is destroyed.
     */
    private var playerStateDisposable: Disposable? = null
    private var playerTickDisposable: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationBuilder()
        registerCallReceiver()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Every start intent comes through here, including the one from the notification's exit
        // button.
        intent?.let { onNotificationAction(it) }

        // onStartCommand runs for every start request, so these null checks keep one state
        // subscription and one ticker.
        if (playerStateDisposable == null) {

            // distinctUntilChanged skips a state equal to the previous one, so a repeated equal
            // Loading does not rebuild the player.
            playerStateDisposable = state.recordPlayer.rx.distinctUntilChanged().bind {
                when (it) {
                    is RecordPlayerState.Initial -> {
                        releasePlayer()
                    }
                    is RecordPlayerState.Loading -> {
                        // The notification comes first so startForeground runs early. The previous
                        // player is released before the new one is built, so two never play at
                        // once.
                        notificationPlaying(it.record)
                        releasePlayer()
                        createPlayer(it.record, it.autoPlay)
                    }
                    is RecordPlayerState.Playing -> {
                        // nothing to do
                    }
                    is RecordPlayerState.SeekTo -> {
                        // Seeks in the current player, and does nothing when there is none.
                        exoPlayer?.seekTo(it.seekTo)
                    }
                    is RecordPlayerState.Stopped -> {
                        releasePlayer()
                        stopService()
                        notificationCancel()
                    }
                    is RecordPlayerState.Paused -> {
                        // Paused ends playback the same way as Stopped: the player is released
                        // rather than paused.
                        releasePlayer()
                        stopService()
                        notificationCancel()
                    }
                    is RecordPlayerState.Error -> {
                        releasePlayer()
                        stopService()
                        notificationCancel()
                    }
                    else -> {}
                }
            }

        }

        if (playerTickDisposable == null) {

            // Every 250 ms, sends position and duration on the main thread, where the player was
            // created. With no player both values are 0; while the duration is unknown, ExoPlayer
            // reports C.TIME_UNSET.
            playerTickDisposable = Observable.interval(250, TimeUnit.MILLISECONDS).distinctUntilChanged().bind {
                send(
                    RecordPlayerPosition(
                        exoPlayer?.currentPosition ?: 0,
                        exoPlayer?.duration ?: 0
                    )
                )
            }

        }

        // If the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY
    }

    private fun onNotificationAction(intent: Intent) {
        if (intent.action == NOTIFICATION_ACTION_EXIT) {
            // Reads the current state once and sends a stop for the record it names. Any other
            // state is left alone.
            state.recordPlayer.rx.takeOne {
                when (it) {
                    is RecordPlayerState.Loading -> {
                        send(RecordPlayerStop(it.record, it.autoPlay))
                    }
                    is RecordPlayerState.Playing -> {
                        send(RecordPlayerStop(it.record, it.autoPlay))
                    }
                    is RecordPlayerState.Paused -> {
                        send(RecordPlayerStop(it.record, it.autoPlay))
                    }
                    else -> {
                        // nothing todo
                    }
                }
            }
        }
    }

    /**
     * On API 26+ this only drops foreground status and removes its notification. Below that, it
     * stops the service itself.
     */
    private fun stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        } else {
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases a player that is still loaded when the service is destroyed.
        releasePlayer()
        notificationCancel()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        // Runs when the app's task is removed from recents, passing notificationCancel to
        // onPlayerInActive as its block.
        onPlayerInActive {
            notificationCancel()
        }
    }

    private fun createPlayer(record: Record, autoPlay: Boolean) {

        exoPlayer = SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this)).build()

        // Passing true makes ExoPlayer request and handle audio focus itself.
        exoPlayer?.setAudioAttributes(
            AudioAttributes
                .Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .build(), true
        )

        exoPlayer?.setSeekParameters(SeekParameters.DEFAULT)

        exoPlayer?.apply {

            setMediaItem(MediaItem.fromUri(Uri.parse(record.path)))
            prepare()
            // play() sets playWhenReady, so the first READY at position 0 reports Playing rather
            // than Stop.
            play()
            // Holds a CPU wake lock while the player is playing.
            setWakeMode(C.WAKE_MODE_LOCAL)

            // When the setting is on, ExoPlayer pauses when headphones are removed. That pause
            // arrives mid-track as READY with playWhenReady false, so the READY branch sends
            // nothing.
            setHandleAudioBecomingNoisy(this@RecordsPlayer.settingStopOnRemoveHeadphones)

            addListener(object : Player.EventListener {

                override fun onPlayerError(error: ExoPlaybackException) {
                    // Uses the cause's message when there is one, otherwise the localized
                    // unknown-error text.
                    val errorMessage = error.cause?.message
                        ?: this@RecordsPlayer.string(R.string.player_unknown_error)
                    send(
                        RecordPlayerError(
                            record,
                            errorMessage,
                            autoPlay
                        )
                    )
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                    // Position 0 counts as the start of the recording. It decides whether
                    // buffering means the first load and whether a paused READY means a stop.
                    val currentPosition = exoPlayer?.currentPosition ?: 0
                    val inStart = currentPosition == 0L

                    when (playbackState) {

                        // Buffering mid-track is ignored; only the initial load is reported as
                        // Loading.
                        Player.STATE_BUFFERING -> {
                            if (inStart) {
                                send(
                                    RecordPlayerLoading(
                                        record,
                                        autoPlay
                                    )
                                )
                            } else {
                                // buffering
                            }
                        }

                        Player.STATE_READY -> {
                            if (inStart) {
                                // READY at the start without playWhenReady is treated as a stop,
                                // not a pause.
                                if (playWhenReady) {
                                    // duration resolves to the player's own duration through the
                                    // enclosing apply.
                                    send(
                                        RecordPlayerPlaying(
                                            record,
                                            autoPlay,
                                            duration
                                        )
                                    )
                                } else {
                                    // paused
                                    send(
                                        RecordPlayerStop(
                                            record,
                                            autoPlay
                                        )
                                    )
                                }
                            } else {
                                if (playWhenReady) {
                                    send(
                                        RecordPlayerPlaying(
                                            record,
                                            autoPlay,
                                            duration
                                        )
                                    )
                                } else {
                                    // paused
                                }
                            }
                        }

                        else -> {
                            // IDLE and ENDED land here, including IDLE after an error. With
                            // autoPlay the next recording is requested; otherwise playback stops.
                            if (autoPlay) {
                                send(RecordPlayerNext(record, autoPlay))
                            } else {
                                send(RecordPlayerStop(record, autoPlay))
                            }
                        }
                    }

                }
            })

        }
    }


    private fun notificationPlaying(record: Record) {
        notificationCancel()
        // The builder is shared, so without this the earlier exit action would pile up with the
        // new one.
        builder.mActions.clear()

        val intentExit = Intent(this, this.javaClass).setAction(NOTIFICATION_ACTION_EXIT)
        // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent. It starts this
        // service, whose onStartCommand hands the intent to onNotificationAction.
        val pendingExit =
            PendingIntent.getService(this, 2, intentExit, PendingIntent.FLAG_UPDATE_CURRENT)

        builder.apply {
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSound(null)
            setDefaults(0)
            setOnlyAlertOnce(true)
            setContentTitle(record.name)
            setContentText(record.path)
            setSmallIcon(R.drawable.ic_library_music_black_24dp)
            setAutoCancel(false)
            // On API 26+ the channel's importance sets the priority, so priority is set here only
            // for older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                priority = NotificationCompat.PRIORITY_HIGH
            }
            addAction(
                R.drawable.ic_close_white_24px,
                getString(R.string.player_notification_exit),
                pendingExit
            )

            // intent on tap to open app
            TaskStackBuilder.create(
                this@RecordsPlayer
            )
                .run {
                    addParentStack(HomeActivity::class.java)
                    addNextIntent(
                        Intent(
                            this@RecordsPlayer,
                            HomeActivity::class.java
                        )
                    )
                    // Tapping the notification opens HomeActivity on top of the parent stack
                    // declared for it.
                    setContentIntent(getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
                }
        }

        // Posts the notification and makes the service foreground with it. Calling this again with
        // the same id replaces the shown notification.
        startForeground(NOTIFICATION_ID, builder.build())
    }

    private fun notificationCancel() {
        notifyManager.cancel(NOTIFICATION_ID)
    }

    private fun registerCallReceiver() {
        // Checked once in onCreate, so later changes to the setting or the permission take effect
        // only when the service is created again.
        if (hasPermissionPhoneState() && settingStopOnCall) {

            val receiver = CallReceiver()
            val filter = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)

            this.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    registerReceiver(receiver, filter)
                }
            })

            this.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The receiver is registered at ON_START. unregisterReceiver throws
                    // IllegalArgumentException if that never happened, so the exception is caught
                    // and logged.
                    try {
                        unregisterReceiver(receiver)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

        }
    }

    private fun createNotificationBuilder() {
        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                this.string(R.string.home_records),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // No sound or vibration on the channel. On API 26+ these channel settings govern
            // instead of the builder's setSound and setDefaults.
            channel.setSound(null, null)
            channel.enableVibration(false)
            // Creating a channel that already exists keeps its current importance, so repeat calls
            // leave the user's choice in place.
            notifyManager.createNotificationChannel(channel)
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        } else {
            NotificationCompat.Builder(this)
        }
    }


    /**
     * Subscribes until the service's ON_DESTROY, delivers items to action on the main thread and
     * only logs errors. takeUntil completes the subscription when the lifecycle observer emits.
     */
    private fun <A> Observable<A>.bind(action: (A) -> Unit): Disposable = this
        .takeUntil(
            Observable.create<Unit> { emitter ->
                this@RecordsPlayer.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        emitter.onNext(Unit)
                    }
                })
            }
        )
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe({
            action(it)
        }, {
            it.printStackTrace()
        })

    private fun releasePlayer() {
        // Nulling after release makes later ?. calls do nothing and makes the ticker report 0.
        exoPlayer?.release()
        exoPlayer = null
    }

}
