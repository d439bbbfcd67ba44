/*
 * Persists the user's settings through the preferenceBool and preferenceString helpers and builds
 * the settings screen that edits them. Most settings pair a setter function with a getter property
 * on the same key, and the getter supplies a default whenever nothing is stored. Some settings
 * have Context twins, so code without a view reads the same key. settingsView first copies stored
 * values into the switches and radio buttons and only then attaches listeners that write back.
 * Theme choices write two stores and recreate the activity, and the HQ toggle also stops any
 * active station through the shared state.
 */
package ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.dev.franek.pavol.ceskoslovenskeradia.BuildConfig
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.tbruyelle.rxpermissions2.RxPermissions
import core.DefaultTab
import core.PlayerStop
import core.PlayerState
import core.RadioFlavor
import core.Station
import core.flavor
import core.gson
import core.playerState
import core.rx
import core.send
import core.state
import extensions.activity
import extensions.alert
import extensions.beVisibleIf
import extensions.finish
import extensions.json
import extensions.preferenceBool
import extensions.preferenceBoolPut
import extensions.preferenceString
import extensions.preferenceStringPut
import extensions.string
import extensions.takeOne
import extensions.tryFunctions
import extensions.whenAttached
import kotlin.math.abs
import theme.Theme
import theme.ThemeStyle
import theme.saveTheme
import ui.player.playerValue

/**
 * These strings are the stored preference keys. Changing one orphans the saved value, and reads
 * fall back to the getter's default.
 */
private const val SETTINGS_HQ_STREAM = "SETTINGS_HQ_STREAM_V3"
private const val SETTINGS_STOP_ON_REMOVE = "SETTINGS_STOP_ON_REMOVE_V3"
private const val SETTINGS_STOP_ON_CALL = "SETTINGS_STOP_ON_CALL_V3"
private const val SETTINGS_AUTO_PLAYBACK = "SETTINGS_AUTO_PLAYBACK_V3"
/**
 * SETTINGS_THEME stores a Theme constant's name, not a boolean.
 */
private const val SETTINGS_THEME = "SETTINGS_THEME_V1"
private const val SETTINGS_SHOW_VOLUME = "SETTINGS_SHOW_VOLUME_V3"
/**
 * Holds a DefaultTab constant's name.
 */
private const val SETTINGS_DEFAULT_TAB = "SETTINGS_DEFAULT_TAB_V3"
private const val SETTINGS_SHOW_LOUD_ALERT = "SETTINGS_SHOW_LOUD_ALERT_V3"
private const val FAVORITE_REORDER_HINT = "FAVORITE_REORDER_HINT_V3"
/**
 * Holds a whole Station as JSON text, not a flag.
 */
private const val SETTINGS_LAST_PLAYED = "SETTINGS_LAST_PLAYED_V3"
private const val HUAWEI_WARNING = "HUAWEI_WARNING_V3"
private const val SETTINGS_WIFI_CONNECTION = "SETTINGS_WIFI_CONNECTION_V3"
private const val NET_WARNING_DISABLED = "NET_WARNING_DISABLED_V3"
/**
 * Here the constant name and the key string are identical.
 */
private const val SHOW_FAVORITES_SWIPE_WIZARD_V3 = "SHOW_FAVORITES_SWIPE_WIZARD_V3"
private const val SHOW_COPYRIGHT = "SHOW_COPYRIGHT_V1"
/**
 * This key string carries no suffix, so it equals the constant name.
 */
private const val SETTINGS_AUTO_PLAY_RECORDS = "SETTINGS_AUTO_PLAY_RECORDS"

/**
 * Stores the HQ flag; the settings switch calls this on every toggle, after sending any stop,
 * whatever the player state.
 */
fun View.settingsHqStream(enabled: Boolean) {
    preferenceBoolPut(SETTINGS_HQ_STREAM, enabled)
}

/**
 * Defaults to true, so high quality stays on until the user saves false.
 */
val View.settingsHqStream: Boolean
    get() = preferenceBool(SETTINGS_HQ_STREAM, true)

/**
 * Same key and default as the View getter, for callers holding only a Context.
 */
val Context.settingsHqStream: Boolean
    get() = preferenceBool(SETTINGS_HQ_STREAM, true)

/**
 * The setter is named settingsStopOnRemoveHeadphones and the getters
 * settingStopOnRemoveHeadphones; all three use SETTINGS_STOP_ON_REMOVE.
 */
fun View.settingsStopOnRemoveHeadphones(enabled: Boolean) {
    preferenceBoolPut(SETTINGS_STOP_ON_REMOVE, enabled)
}

/**
 * Defaults to true; the Context twin below reads the same key with the same default.
 */
val View.settingStopOnRemoveHeadphones: Boolean
    get() = preferenceBool(SETTINGS_STOP_ON_REMOVE, true)

val Context.settingStopOnRemoveHeadphones: Boolean
    get() = preferenceBool(SETTINGS_STOP_ON_REMOVE, true)

/**
 * settingsView calls this with true only after READ_PHONE_STATE is granted, and HomeViewSetup
 * registers the call receiver only when this flag and that permission are both present.
 */
fun View.settingStopOnCall(enabled: Boolean) {
    preferenceBoolPut(SETTINGS_STOP_ON_CALL, enabled)
}

/**
 * Defaults to false, so the home screen registers no call receiver until the user opts in.
 */
val View.settingStopOnCall: Boolean
    get() = preferenceBool(SETTINGS_STOP_ON_CALL, false)

val Context.settingStopOnCall
    get() = preferenceBool(SETTINGS_STOP_ON_CALL, false)

fun View.settingsAutoPlayback(show: Boolean) {
    preferenceBoolPut(SETTINGS_AUTO_PLAYBACK, show)
}

/**
 * Defaults to false; HomePlayerBarHandler starts the last played station in the Initial state only
 * when this is true.
 */
val View.settingsAutoPlayback
    get() = preferenceBool(SETTINGS_AUTO_PLAYBACK, false)

val Context.settingsAutoPlayback
    get() = preferenceBool(SETTINGS_AUTO_PLAYBACK, false)

/**
 * Stores the constant's name, so reading it back depends on Theme keeping that name.
 */
fun View.settingsTheme(theme: Theme) {
    preferenceStringPut(SETTINGS_THEME, theme.name)
}

/**
 * With nothing stored, LITE_THEME's name is parsed, so LITE_THEME is the default; a stored name
 * matching no constant makes valueOf throw IllegalArgumentException.
 */
val View.settingsTheme
    get() = Theme.valueOf(preferenceString(SETTINGS_THEME, Theme.LITE_THEME.name))

fun View.settingsShowVolume(show: Boolean) {
    preferenceBoolPut(SETTINGS_SHOW_VOLUME, show)
}

/**
 * Defaults to false; the settings switch for it shows a restart alert after each change.
 */
val View.settingsShowVolume
    get() = preferenceBool(SETTINGS_SHOW_VOLUME, false)

/**
 * Stores the DefaultTab constant's name, which the getter below parses back.
 */
fun View.settingsDefaultTab(tab: DefaultTab) {
    preferenceStringPut(SETTINGS_DEFAULT_TAB, tab.name)
}

/**
 * valueOf runs inside tryFunctions with DefaultTab.FIRST passed as the second argument; with
 * nothing stored, FIRST's own name is parsed, giving FIRST.
 */
val View.settingsDefaultTab
    get() = tryFunctions(
        { DefaultTab.valueOf(preferenceString(SETTINGS_DEFAULT_TAB, DefaultTab.FIRST.name)) },
        DefaultTab.FIRST
    )

/**
 * Writes the loud alert flag; the getter below defaults to true.
 */
fun View.settingsShowLoudAlert(show: Boolean) {
    preferenceBoolPut(SETTINGS_SHOW_LOUD_ALERT, show)
}

val View.settingsShowLoudAlert
    get() = preferenceBool(SETTINGS_SHOW_LOUD_ALERT, true)

/**
 * The station is turned into JSON text through the json extension, so later changes to the Station
 * object are not reflected in what was saved.
 */
fun View.settingsLastPlayed(station: Station) {
    preferenceStringPut(SETTINGS_LAST_PLAYED, station.json)
}

/**
 * Context twin writing the same key, for callers without a view.
 */
fun Context.settingsLastPlayed(station: Station) {
    preferenceStringPut(SETTINGS_LAST_PLAYED, station.json)
}

/**
 * Stored as JSON by settingsLastPlayed(station) and read back with gson. Returns null when no
 * station has been saved.
 */
val View.settingsLastPlayed: Station?
    get() {
        // Called without a default, so a missing entry comes back as null and the getter returns
        // null.
        val str = preferenceString(SETTINGS_LAST_PLAYED)
        if (str != null) {
            return gson.fromJson<Station>(str, Station::class.java)
        }
        return null
    }

/**
 * Reads the same key the same way as the View getter, for callers holding only a Context.
 */
val Context.settingsLastPlayed: Station?
    get() {
        val str = preferenceString(SETTINGS_LAST_PLAYED)
        if (str != null) {
            return gson.fromJson<Station>(str, Station::class.java)
        }
        return null
    }

fun View.huaweiWarningShowed(showed: Boolean) {
    preferenceBoolPut(HUAWEI_WARNING, showed)
}

/**
 * Defaults to false until huaweiWarningShowed(true) is stored.
 */
val View.huaweiWarningShowed
    get() = preferenceBool(HUAWEI_WARNING, false)

/**
 * Writes the reorder-hint flag; the getter below defaults to true.
 */
fun View.showFavoriteReorder(show: Boolean) {
    preferenceBoolPut(FAVORITE_REORDER_HINT, show)
}

val View.showFavoriteReorder
    get() = preferenceBool(FAVORITE_REORDER_HINT, true)

fun View.settingsOnlyWifiConnection(show: Boolean) {
    preferenceBoolPut(SETTINGS_WIFI_CONNECTION, show)
}

/**
 * Defaults to false; HomeNetStateCallback shows the mobile-data or offline sheet only while this
 * is true and a station is playing or loading.
 */
val View.settingsOnlyWifiConnection
    get() = preferenceBool(SETTINGS_WIFI_CONNECTION, false)

/**
 * Context twin with the same key and default.
 */
val Context.settingsOnlyWifiConnection
    get() = preferenceBool(SETTINGS_WIFI_CONNECTION, false)

/**
 * Writes the given value under NET_WARNING_DISABLED; the getter defaults to false.
 */
fun View.netWarningNotShow(show: Boolean) {
    preferenceBoolPut(NET_WARNING_DISABLED, show)
}

val View.netWarningNotShow
    get() = preferenceBool(NET_WARNING_DISABLED, false)

/**
 * Writes the favorites swipe wizard flag; the getter below defaults to true.
 */
fun View.showFavoritesSwipeWizard(show: Boolean) {
    preferenceBoolPut(SHOW_FAVORITES_SWIPE_WIZARD_V3, show)
}

val View.showFavoritesSwipeWizard
    get() = preferenceBool(SHOW_FAVORITES_SWIPE_WIZARD_V3, true)

fun View.showCopyright(show: Boolean) {
    preferenceBoolPut(SHOW_COPYRIGHT, show)
}

val View.showCopyright
    get() = preferenceBool(SHOW_COPYRIGHT, true)

/**
 * Backs the settings_auto_play_records switch; the getter defaults to true, so that switch starts
 * checked.
 */
fun View.settingsAutoPlayContinueRecords(show: Boolean) {
    preferenceBoolPut(SETTINGS_AUTO_PLAY_RECORDS, show)
}

val View.settingsAutoPlayContinueRecords
    get() = preferenceBool(SETTINGS_AUTO_PLAY_RECORDS, true)


/**
 * Every lookup uses settings layout ids, so the receiver must contain that layout; the whole setup
 * is handed to whenAttached.
 */
internal fun View.settingsView(savedInstanceState: Bundle?) {
    whenAttached {
        // offset runs from 0 when expanded to minus totalScrollRange when collapsed; with a range
        // of 200 and an offset of -50, ratio is 0.25 and the shadow alpha 0.75, reaching 0 when
        // fully collapsed.
        findViewById<AppBarLayout>(R.id.settings_appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            val ratio = abs(offset.toFloat() / appBarLayout.totalScrollRange)
            findViewById<View>(R.id.settings_shadow).alpha = 1 - ratio
        })
        findViewById<ImageView>(R.id.settings_home_up).setOnClickListener {
            finish()
        }
        // The second default-tab choice exists only in the CzSk flavor.
        findViewById<RadioButton>(R.id.settings_default_tab_sk).beVisibleIf(flavor == RadioFlavor.CzSk)

        // Switches and radio buttons get their stored values here, before any listener is
        // attached, so restoring them does not stop the player, ask for a permission or recreate
        // the activity. Attaching listeners first would make each theme restore call recreate()
        // again.
        findViewById<LinearLayout>(R.id.settings_data_parent).beVisibleIf(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        // Unset settings show their getter defaults: HQ, headphone removal and record auto play
        // start checked, and the other switches start unchecked.
        findViewById<SwitchMaterial>(R.id.settings_hq).isChecked = settingsHqStream
        findViewById<SwitchMaterial>(R.id.settings_on_headphones_remove).isChecked = settingStopOnRemoveHeadphones
        findViewById<SwitchMaterial>(R.id.settings_stop_on_call).isChecked = settingStopOnCall
        findViewById<SwitchMaterial>(R.id.settings_auto_play).isChecked = settingsAutoPlayback
        findViewById<SwitchMaterial>(R.id.settings_show_volume_slider).isChecked = settingsShowVolume
        findViewById<SwitchMaterial>(R.id.settings_data).isChecked = settingsOnlyWifiConnection
        findViewById<SwitchMaterial>(R.id.settings_auto_play_records).isChecked = settingsAutoPlayContinueRecords
        // SECOND checks the sk button even in flavors where that button is hidden.
        when (settingsDefaultTab) {
            DefaultTab.FIRST ->
                findViewById<RadioButton>(R.id.settings_default_tab_cz).isChecked = true
            DefaultTab.SECOND ->
                findViewById<RadioButton>(R.id.settings_default_tab_sk).isChecked = true
            DefaultTab.FAVORITES ->
                findViewById<RadioButton>(R.id.settings_default_tab_favorites).isChecked = true
        }
        // AMOLED_THEME is shown on the button with id settings_theme_white.
        when (settingsTheme) {
            Theme.LITE_THEME ->
                findViewById<RadioButton>(R.id.settings_theme_lite).isChecked = true
            Theme.DARK_THEME ->
                findViewById<RadioButton>(R.id.settings_theme_dark).isChecked = true
            Theme.AMOLED_THEME ->
                findViewById<RadioButton>(R.id.settings_theme_white).isChecked = true
            Theme.DARK_ORANGE_THEME ->
                findViewById<RadioButton>(R.id.settings_theme_orange_dark).isChecked = true
        }
        // Toggling either way triggers the stop check, not only turning HQ on.
        findViewById<SwitchMaterial>(R.id.settings_hq).setOnCheckedChangeListener { _, isChecked ->
            // Stop the station that is loading, playing or paused before the stream quality changes
            state.playerState.rx.takeOne {
                when (it) {
                    is PlayerState.Loading -> playerValue {
                        send(PlayerStop(it))
                    }
                    is PlayerState.Playing -> playerValue {
                        send(PlayerStop(it))
                    }
                    is PlayerState.Paused -> playerValue {
                        send(PlayerStop(it))
                    }
                    else -> {}
                }
            }
            // The HQ flag is written whatever the player state is. A stop is sent only for a
            // station that is loading, playing or paused.
            settingsHqStream(isChecked)
        }
        // Writes the flag directly; nothing else happens on toggle.
        findViewById<SwitchMaterial>(R.id.settings_on_headphones_remove).setOnCheckedChangeListener { _, isChecked ->
            settingsStopOnRemoveHeadphones(isChecked)
        }
        // Only turning the switch on asks for a permission; turning it off writes false at once.
        findViewById<SwitchMaterial>(R.id.settings_stop_on_call).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The preference becomes true only after READ_PHONE_STATE is granted. A refusal
                // turns the switch back off.
                RxPermissions(activity).requestEach(Manifest.permission.READ_PHONE_STATE).takeOne {
                    // requestEach emits a result per requested permission; only READ_PHONE_STATE
                    // is asked for here, so the first result decides.
                    if (it.granted) {
                        settingStopOnCall(true)
                    } else {
                        // Unchecking the switch from code fires this listener again with false,
                        // which writes false a second time through the else branch.
                        findViewById<SwitchMaterial>(R.id.settings_stop_on_call).isChecked = false
                        settingStopOnCall(false)
                        // The positive button opens this app's system details page, built from
                        // BuildConfig.APPLICATION_ID, where the permission can be granted; no
                        // action is passed for cancel.
                        alert(
                            string(R.string.permission_never_phone_state_title),
                            string(R.string.permission_never_phone_state_message),
                            R.string.permission_rationale_phone_state_settings,
                            R.string.cancel,
                            onPositive = {
                                activity.startActivity(
                                    Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + BuildConfig.APPLICATION_ID)
                                    )
                                )
                            }
                        )
                    }
                }
            } else {
                settingStopOnCall(false)
            }
        }
        // Read by HomePlayerBarHandler when the player is in its Initial state.
        findViewById<SwitchMaterial>(R.id.settings_auto_play).setOnCheckedChangeListener { buttonView, isChecked ->
            settingsAutoPlayback(isChecked)
        }
        // Writes the record auto-play flag only; nothing else happens on toggle.
        findViewById<SwitchMaterial>(R.id.settings_auto_play_records).setOnCheckedChangeListener { buttonView, isChecked ->
            settingsAutoPlayContinueRecords(isChecked)
        }
        findViewById<SwitchMaterial>(R.id.settings_show_volume_slider).setOnCheckedChangeListener { buttonView, isChecked ->
            settingsShowVolume(isChecked)
            // Shown on every toggle, both on and off, after the new value has been saved.
            alert(
                string(R.string.settings_restart_title),
                string(R.string.settings_restart_sub_title),
                R.string.wizard_understand
            )
        }
        // Radio listeners act only when their button becomes checked, so the uncheck callback of
        // the previous choice writes nothing and each change stores one tab.
        findViewById<RadioButton>(R.id.settings_default_tab_cz).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                settingsDefaultTab(DefaultTab.FIRST)
            }
        }
        findViewById<RadioButton>(R.id.settings_default_tab_sk).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingsDefaultTab(DefaultTab.SECOND)
            }
        }
        findViewById<RadioButton>(R.id.settings_default_tab_favorites).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingsDefaultTab(DefaultTab.FAVORITES)
            }
        }
        // Only stores the flag; HomeNetStateCallback reads it on the next debounced network
        // change, not now.
        findViewById<SwitchMaterial>(R.id.settings_data).setOnCheckedChangeListener { buttonView, isChecked ->
            settingsOnlyWifiConnection(isChecked)
        }
        findViewById<TextView>(R.id.settings_warning).setOnClickListener { showWarning() }
        findViewById<RadioButton>(R.id.settings_theme_lite).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                settingsTheme(Theme.LITE_THEME)
                context.saveTheme(ThemeStyle.LITE)
                // Recreating runs settingsView again, and the stored theme is checked before this
                // listener is set, so it does not fire a second time. Both settingsTheme and
                // saveTheme are written first so the new activity can read the new choice.
                activity.recreate()
            }
        }
        // Same order as the lite button: both theme stores are written before recreate.
        findViewById<RadioButton>(R.id.settings_theme_dark).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingsTheme(Theme.DARK_THEME)
                context.saveTheme(ThemeStyle.DARK)
                activity.recreate()
            }
        }
        // AMOLED_THEME pairs with ThemeStyle.AMOLED on the settings_theme_white button.
        findViewById<RadioButton>(R.id.settings_theme_white).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingsTheme(Theme.AMOLED_THEME)
                context.saveTheme(ThemeStyle.AMOLED)
                activity.recreate()
            }
        }
        // DARK_ORANGE_THEME pairs with ThemeStyle.DARK_ORANGE.
        findViewById<RadioButton>(R.id.settings_theme_orange_dark).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingsTheme(Theme.DARK_ORANGE_THEME)
                context.saveTheme(ThemeStyle.DARK_ORANGE)
                activity.recreate()
            }
        }
    }
}

/**
 * The home toolbar's settings item calls this; the intent targets SettingsActivity by class.
 */
fun View.startSettingsActivity() {
    context.startActivity(Intent(context, SettingsActivity::class.java))
}
