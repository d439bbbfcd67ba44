/*
 * Extension helpers that give any Context typed system services, dp/px conversion, resource
 * strings, activity launching, default SharedPreferences access, browser opening and centred
 * toasts, plus a status-bar tweak for an Activity. Every preference helper goes through the
 * preferences property, which looks up the default SharedPreferences on each read, so values
 * written by a Put function are returned by the getter for the same key. openBrowser passes its
 * string through parseUri and then openUri, which fires an ACTION_VIEW intent.
 */
package extensions

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import kotlin.math.roundToLong

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/**
 * Multiplies by densityDpi divided by DENSITY_DEFAULT (160), so on a 480 dpi screen the factor is
 * 3 and 10 dp becomes 30 px.
 */
fun Context.dpToPx(dp: Float): Float {
    return dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * Reverses dpToPx by dividing by the same factor, so 30 px on a 480 dpi screen gives 10 dp.
 */
fun Context.pxToDp(px: Float): Float {
    return px / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * Takes an Int and rounds the scaled result to the nearest Long; at 420 dpi the factor is 2.625,
 * so 5 dp gives 13.125 and rounds to 13.
 */
fun Context.px(dp: Int): Long {
    return (dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToLong()
}

/**
 * Divides by the density factor and rounds, so at 420 dpi 10 px gives about 3.81 and rounds to 4.
 */
fun Context.dp(px: Int): Long {
    return (px / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToLong()
}

fun Context.color(resId: Int): Int = ContextCompat.getColor(this, resId)

fun Context.string(id: Int) = resources.getString(id)!!

/**
 * Fills the resource string's format placeholders with params using Kotlin's String.format in the
 * default locale.
 */
fun Context.string(id: Int, vararg params: Any) = resources.getString(id).format(*params)

inline fun <reified T : Context> Context.start() {
    startActivity(Intent(this, T::class.java))
}

/**
 * config runs on the intent before startActivity, so it can add extras or flags.
 */
inline fun <reified A : Activity> Context.start(config: Intent.() -> Unit) {
    val intent = Intent(this, A::class.java)
    intent.config()
    startActivity(intent)
}

inline fun <reified T : Activity> Context.startClearTask(config: Intent.() -> Unit = {}) {
    val intent = Intent(this, T::class.java)
    // CLEAR_TASK only takes effect together with NEW_TASK, and the pair clears the existing task
    // so the started activity becomes its only one. config runs after this assignment, so it can
    // add flags with or, but assigning flags inside it replaces these two.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    intent.config()
    startActivity(intent)
}

val Context.preferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

fun Context.preferenceLongPut(key: String, value: Long) {
    preferences.edit().putLong(key, value).apply()
}

/**
 * contains is checked first, so null means the key is absent and the 0 fallback never stands in
 * for a missing value.
 */
fun Context.preferenceLong(key: String): Long? {
    if (preferences.contains(key)) {
        return preferences.getLong(key, 0)
    }
    return null
}

fun Context.preferenceLong(key: String, defaultValue: Long): Long {
    return preferences.getLong(key, defaultValue)
}

fun Context.preferenceIntPut(key: String, value: Int) {
    preferences.edit().putInt(key, value).apply()
}

/**
 * Same contains-then-get pattern, so a stored 0 can be told apart from no value.
 */
fun Context.preferenceInt(key: String): Int? {
    if (preferences.contains(key)) {
        return preferences.getInt(key, 0)
    }
    return null
}

fun Context.preferenceInt(key: String, defaultValue: Int): Int {
    return preferences.getInt(key, defaultValue)
}

fun Context.preferenceFloatPut(key: String, value: Float) {
    preferences.edit().putFloat(key, value).apply()
}

fun Context.preferenceFloat(key: String): Float? {
    if (preferences.contains(key)) {
        return preferences.getFloat(key, 0F)
    }
    return null
}

fun Context.preferenceFloat(key: String, defaultValue: Float): Float {
    return preferences.getFloat(key, defaultValue)
}

fun Context.preferenceStringPut(key: String, value: String) {
    preferences.edit().putString(key, value).apply()
}

fun Context.preferenceString(key: String): String? {
    if (preferences.contains(key)) {
        return preferences.getString(key, null)
    }
    return null
}

fun Context.preferenceString(key: String, defaultValue: String): String {
    return preferences.getString(key, defaultValue)!!
}

fun Context.preferenceBoolPut(key: String, value: Boolean) {
    preferences.edit().putBoolean(key, value).apply()
}

fun Context.preferenceBool(key: String): Boolean? {
    if (preferences.contains(key)) {
        return preferences.getBoolean(key, false)
    }
    return null
}

fun Context.preferenceBool(key: String, defaultValue: Boolean): Boolean {
    return preferences.getBoolean(key, defaultValue)
}

/**
 * The Put helpers save with apply, which is asynchronous, but this uses commit, which writes
 * synchronously and reports whether the write succeeded.
 */
fun Context.preferenceRemove(key: String): Boolean {
    return preferences.edit().remove(key).commit()
}

fun Context.openBrowser(url: String) {
    openUri(url.parseUri())
}

fun Context.openUri(url: Uri) {
    val intent = Intent(Intent.ACTION_VIEW, url)
    startActivity(intent)
}

fun String.parseUri(): Uri {
    return if (this.startsWith("http://") || this.startsWith("https://")) {
        Uri.parse(this)
    } else {
        Uri.parse("http://$this")
    }
}

/**
 * Shows a short toast centred on screen instead of at the default bottom position.
 */
fun Context.toast(message: String) {
    val toast: Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

fun Activity.transparentStatusBar() {
    // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content draw behind the status bar, and the
    // transparent colour then lets that content show through.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    window.statusBarColor = Color.TRANSPARENT
}
