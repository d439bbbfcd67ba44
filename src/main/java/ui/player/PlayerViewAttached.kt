/*
 * Builds the player screen when invoked with an Attached receiver. It sets up the status bar,
 * toolbar menu, volume slider, info button and cast, then binds the radios,
 * player/favorites/metadata, sleep timer, recorder, premium and network streams to view updates.
 * Three objects are created on each call and shared: a station subject that feeds a debounced
 * player start, a cast-context holder shared by CastSetupListener and ClearCastContextOnEvent, and
 * a sheet holder owned by NetStateBottomSheetHandler. The menu must be inflated before the steps
 * that look up its items.
 */
package ui.player

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.gms.ads.AdView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import core.PremiumState
import core.RecordState
import core.SleepState
import core.Station
import core.favorites
import core.metaData
import core.netState
import core.playerState
import core.premiumActive
import core.radios
import core.recorder
import core.rx
import core.sleepTimer
import core.state
import extensions.Attached
import extensions.activity
import extensions.beVisibleIf
import extensions.color
import extensions.colorAttr
import extensions.datetimeFormat
import extensions.finish
import extensions.latest
import extensions.snack
import extensions.string
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import support.isPlayerInitial
import ui.startInfoActivity
import workers.startPlayer

/**
 * Implements a function type, so callers run it like a lambda with an Attached value; the view is
 * kept for helpers such as PlayerRenderer and AdLoadObserver that receive this instance.
 */
class PlayerViewAttached(val playerView: View) : (Attached) -> Unit {
    val view: View get() = playerView

    override fun invoke(attached: Attached) = attached.run {
        playerView.activity.window.statusBarColor = playerView.colorAttr(R.attr._statusBarScrim)

        // Starts empty; the same holder goes to CastSetupListener and, at the end, to the
        // ON_DESTROY observer, so both work on one reference.
        val castContext: Ref.ObjectRef<CastContext?> = Ref.ObjectRef()

        val netStateSheet: Ref.ObjectRef<BottomSheetDialog?> = Ref.ObjectRef()

        // Passed to RadiosStateHandler; each station it emits reaches the debounced player start
        // below.
        val recentStationSubject: PublishSubject<Station> = PublishSubject.create()

        playerView.findViewById<Toolbar>(R.id.player_toolbar).setNavigationOnClickListener { playerView.finish() }

        volumeSlider(playerView)

        GoogleApiAvailability.getInstance()
            .makeGooglePlayServicesAvailable(playerView.activity)
            .addOnCompleteListener(CastSetupListener(playerView, castContext))

        playerView.findViewById<MaterialButton>(R.id.player_info_parent).setOnClickListener { playerView.startInfoActivity() }

        // populate toolbar
        val toolbar = playerView.findViewById<Toolbar>(R.id.player_toolbar)
        // Clearing first keeps a repeated invoke from adding a second copy of every menu item.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_player)
        toolbar.setOnMenuItemClickListener(PlayerMenuListener(this@PlayerViewAttached))

        isPlayerInitial { initial ->
            playerView.findViewById<Toolbar>(R.id.player_toolbar).menu.findItem(R.id.share)?.isVisible = !initial
            playerView.findViewById<Toolbar>(R.id.player_toolbar).menu.findItem(R.id.report)?.isVisible = !initial
        }

        // cast
        CastButtonFactory.setUpMediaRouteButton(playerView.context, playerView.findViewById<Toolbar>(R.id.player_toolbar).menu, R.id.media_route)

        // radios
        bindUntilDetached(state.radios.rx, RadiosStateHandler(playerView, recentStationSubject))
        // With the 100 ms debounce, if stations A and B arrive 50 ms apart, only B starts the
        // player.
        bind(playerView to recentStationSubject.debounce(100, TimeUnit.MILLISECONDS)) { station -> playerView.context.startPlayer(station) }

        // favourites
        bindUntilDetached(latest(state.playerState.rx, state.favorites.rx, state.metaData.rx), PlayerRenderer(this@PlayerViewAttached))

        // timer
        bindUntilDetached(state.sleepTimer) { sleepState ->
            when (sleepState) {
                SleepState.Idle -> {
                    playerView.findViewById<MaterialButton>(R.id.player_timer_parent).text = playerView.string(R.string.player_timer)
                    playerView.findViewById<MaterialButton>(R.id.player_timer_parent).setTextColor(playerView.color(R.color.white))
                }
                is SleepState.Active -> {
                    // Shows the timer's timestamp as hours and minutes, e.g. 23:30, in the accent
                    // color.
                    playerView.findViewById<MaterialButton>(R.id.player_timer_parent).text = sleepState.value.timestamp.datetimeFormat("HH:mm")
                    playerView.findViewById<MaterialButton>(R.id.player_timer_parent).setTextColor(playerView.colorAttr(R.attr.colorAccent))
                }
            }
        }

        // recorder
        bindUntilDetached(state.recorder) { recorderState ->
            when (recorderState) {
                is RecordState.Error -> playerView.findViewById<ConstraintLayout>(R.id.player_parent).snack(playerView.string(R.string.player_error, recorderState.message))
                is RecordState.Finished -> playerView.findViewById<ConstraintLayout>(R.id.player_parent).snack(playerView.string(R.string.player_recording_finished, recorderState.recordName))
                else -> {}
            }
            // This is a separate when, so a state can show a snackbar above and also update the
            // record button here.
            when (recorderState) {
                is RecordState.Recording -> {
                    playerView.findViewById<MaterialButton>(R.id.player_record_parent).clearAnimation()
                    // The button fades between 60% and full opacity. Each half takes 1 s, so one
                    // cycle takes 2 s and repeats until cleared.
                    playerView.findViewById<MaterialButton>(R.id.player_record_parent).startAnimation(AlphaAnimation(0.6f, 1f).also {
                        it.duration = 1000
                        it.repeatMode = Animation.REVERSE
                        it.repeatCount = Animation.INFINITE
                    })

                    playerView.findViewById<MaterialButton>(R.id.player_record_parent).setTextColor(playerView.color(R.color.lite_colorPrimaryAccent))
                }
                else -> {
                    // Any state other than Recording, including Error and Finished, stops the
                    // pulse and resets the color.
                    playerView.findViewById<MaterialButton>(R.id.player_record_parent).clearAnimation()
                    playerView.findViewById<MaterialButton>(R.id.player_record_parent).setTextColor(playerView.color(R.color.white))
                }
            }
        }

        // premium active
        bind(playerView to state.premiumActive.rx) { premiumState ->
            val premium = premiumState == PremiumState.SUBSCRIBED

            // Subscribers see the media_route cast button; others see the chromcast item instead.
            playerView.findViewById<Toolbar>(R.id.player_toolbar).menu.findItem(R.id.chromcast)?.isVisible = !premium
            playerView.findViewById<Toolbar>(R.id.player_toolbar).menu.findItem(R.id.media_route)?.isVisible = premium
            // Asks the activity to rebuild its options menu after the item visibility changes.
            playerView.activity.invalidateOptionsMenu()

            playerView.findViewById<FrameLayout>(R.id.ad_parent).beVisibleIf(!premium)
            playerView.findViewById<AdView>(R.id.google_ad).beVisibleIf(!premium)
        }

        // The observer is tied to ON_CREATE and receives this instance.
        playerView.activity.lifecycle.addObserver(AdLoadObserver(Lifecycle.Event.ON_CREATE, this@PlayerViewAttached))

        // network state
        bindUntilDetached(state.netState.rx.debounce(3, TimeUnit.SECONDS).distinctUntilChanged(), NetStateBottomSheetHandler(playerView, netStateSheet))

        playerView.activity.lifecycle.addObserver(ClearCastContextOnEvent(Lifecycle.Event.ON_DESTROY, castContext))

        // The run block returns its last expression, so this gives invoke the Unit result its
        // function type requires.
        Unit
    }
}
