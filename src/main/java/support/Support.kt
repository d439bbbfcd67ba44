/*
 * Top-level helpers that link the UI to the shared player state and to Android services. Each
 * player-state helper subscribes to state.playerState.rx through takeOne and dispatches on the
 * PlayerState subtype, passing the station to caller-supplied callbacks. The View extensions open
 * dialogs and bottom sheets through the view's activity. Two of them read a stored flag
 * (huaweiWarningShowed, showFavoritesSwipeWizard) to decide whether to appear, and write that flag
 * back from a button. registerCallReceiver ties a phone-state broadcast receiver to the activity
 * lifecycle.
 */
package support

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener

import core.PlayerState
import core.Station
import core.playerState
import core.rx
import core.state

import extensions.activity
import extensions.alert
import extensions.inflate
import extensions.sendEmail
import extensions.string
import extensions.takeOne

import io.reactivex.disposables.Disposable

import java.util.Calendar

import kotlinx.android.synthetic.main.report.view.report_action
import kotlinx.android.synthetic.main.report.view.report_dismiss
import kotlinx.android.synthetic.main.wizard_swipe_favorites.view.wizard_swipe_favorites_action
import kotlinx.android.synthetic.main.wizard_swipe_favorites.view.wizard_swipe_favorites_tiles

import ui.huaweiWarningShowed
import ui.showFavoritesSwipeWizard
import workers.CallReceiver

fun View.showRatingBottomSheet() {
    // The review prompt is only offered on Saturday or Sunday, by the device's local calendar; on
    // other days the function does nothing.
    if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || Calendar.getInstance().get(
            Calendar.DAY_OF_WEEK
        ) == Calendar.SUNDAY
    ) {
        // The review flow takes two steps: requestReviewFlow must succeed to produce the
        // ReviewInfo that launchReviewFlow needs, and if the request fails no prompt appears.
        val manager = ReviewManagerFactory.create(context)
        manager.requestReviewFlow().addOnCompleteListener(OnCompleteListener<ReviewInfo> { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result).addOnCompleteListener {

                }
            }
        })
    }
}

fun View.showHuaweiWarning() {
    // Skips everything once the flag is set. Only the negative button sets it, so choosing the
    // settings button leaves the warning eligible to appear again.
    if (huaweiWarningShowed) return
    val manufacturer: String = Build.MANUFACTURER
    // Matching is case-sensitive against these four exact spellings. For example, "HUAWEI" matches
    // the second check, while a mixed-case value such as "Huawei" matches none.
    if (manufacturer.contains("huawei") || manufacturer.contains("HUAWEI") || manufacturer.contains(
            "Honor"
        ) || manufacturer.contains("HONOR")
    )
        alert(
            viewId = R.layout.huawei_warning,
            positiveTextId = R.string.huawei_settings,
            negativeTextId = R.string.close,
            onPositive = { startProtectedApps() },
            onNegative = { huaweiWarningShowed(true) }
        )
}

private fun View.startProtectedApps() {
    // Opens a vendor system-manager screen by explicit class name. Where that activity does not
    // exist, startActivity throws, the exception is only printed, and the user sees nothing.
    return try {
        val intent = Intent()
        intent.setClassName(
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.optimize.process.ProtectActivity"
        )
        activity.startActivity(intent)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}

/**
 * The callback receives true only for PlayerState.Initial. The Disposable is returned so the
 * caller can end the subscription.
 */
fun isPlayerInitial(isInitial: (Boolean) -> Unit): Disposable = state.playerState.rx takeOne {
    isInitial(it is PlayerState.Initial)
}

fun onPlayerState(
    onLoading: (Station) -> Unit = {},
    onPlaying: (Station) -> Unit = {},
    onPause: (Station) -> Unit = {},
    onStopped: (Station) -> Unit = {},
    onError: (Station) -> Unit = {}
) {
    // Initial has no callback. Each other subtype hands its station to the matching callback, and
    // all callbacks default to no-ops, so callers pass only the ones they care about.
    state.playerState.rx takeOne {
        when (it) {
            PlayerState.Initial -> {
            }
            is PlayerState.Loading -> {
                onLoading(it.station)
            }
            is PlayerState.Playing -> {
                onPlaying(it.station)
            }
            is PlayerState.Paused -> {
                onPause(it.station)
            }
            is PlayerState.Stopped -> {
                onStopped(it.station)
            }
            is PlayerState.Error -> {
                onError(it.station)
            }
        }
    }
}

fun AppCompatActivity.registerCallReceiver() {
    val receiver = CallReceiver()
    val intentFilter = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
    // Registering on ON_RESUME and unregistering on ON_PAUSE keeps the calls paired. The same
    // receiver instance is captured by both observers, because unregisterReceiver needs the exact
    // object that was registered.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (Lifecycle.Event.ON_RESUME == event) {
            registerReceiver(receiver, intentFilter)
        }
    })
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (Lifecycle.Event.ON_PAUSE == event) {
            unregisterReceiver(receiver)
        }
    })
}

fun View.reportStation(station: Station) {
    BottomSheetDialog(activity).apply {
        // The report sheet's action sends an email whose subject is a fixed string resource and
        // whose second argument is the station's name. The dismiss button only closes the sheet.
        setContentView(inflate(res = R.layout.report, func = {
            report_dismiss.setOnClickListener { dismiss() }
            report_action.setOnClickListener {
                activity.sendEmail(
                    string(R.string.home_report_station_title),
                    station.name
                )
            }
        }))
        // When shown, the sheet is expanded fully by finding the Material design_bottom_sheet
        // container. If that view is missing, the default peek state stays.
        setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                R.id.design_bottom_sheet
            )

            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        show()
    }
}

/**
 * Runtime permissions exist only from API 23 (M). On older releases the permission is granted at
 * install time, so this returns true without checking.
 */
fun Context.hasPermissionPhoneState(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

fun onPlayerActive(action: (Station) -> Unit) {
    // Loading and Playing count as active and pass their station to action. Initial, Paused,
    // Stopped and Error are ignored.
    state.playerState.rx takeOne {
        when (it) {
            is PlayerState.Loading -> {
                action(it.station)
            }
            is PlayerState.Playing -> {
                action(it.station)
            }
            else -> {}
        }
    }
}

fun onPlayerInActive(action: () -> Unit) {
    // This is the complement of onPlayerActive: action runs for every state except Loading and
    // Playing, Initial included.
    state.playerState.rx takeOne {
        when (it) {
            is PlayerState.Loading -> {
            }
            is PlayerState.Playing -> {
            }
            else -> {
                action()
            }
        }
    }
}

fun View.showSwipeFavoritesWizardBottomSheet() {
    if (showFavoritesSwipeWizard) {
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(inflate(res = R.layout.wizard_swipe_favorites) {
            wizard_swipe_favorites_action.setOnClickListener {
                showFavoritesSwipeWizard(false)
                dialog.dismiss()
            }
            // Three animations are chained on the tiles, each started from the previous one's
            // onAnimationEnd. After a 1 s delay they slide to +400 px over 3 s, then to -400 px
            // over 3 s, then back to 0 with the default duration, about 10 s in all.
            ObjectAnimator.ofFloat(wizard_swipe_favorites_tiles, "translationX", 400f).apply {
                duration = 3000
                startDelay = 1000
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        ObjectAnimator.ofFloat(
                            wizard_swipe_favorites_tiles,
                            "translationX",
                            -400f
                        ).apply {
                            duration = 3000
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    ObjectAnimator.ofFloat(
                                        wizard_swipe_favorites_tiles,
                                        "translationX",
                                        0f
                                    ).start()
                                }
                            })
                        }.start()
                    }
                })
            }.start()
        })
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                R.id.design_bottom_sheet
            )

            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // The sheet cannot be canceled, so back presses and taps outside do not close it. The
        // action button is the only way out, and it also sets the flag to false so the wizard is
        // not shown again.
        dialog.setCancelable(false)
        dialog.show()
    }
}
