/*
 * Kotlin extension helpers for formatting dates and epoch milliseconds, passing objects between
 * screens as JSON intent extras, editing shared preferences, converting to and from JSON with the
 * shared gson instance, checking whether the active network is Wi-Fi or cellular, and falling back
 * on exceptions. Every extra helper uses the fully qualified class name of T as the key. Putting
 * and reading therefore work only when both sides use the same type, and an intent carries at most
 * one extra per type.
 */
package extensions

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.format.DateFormat
import android.view.View

import core.gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A new SimpleDateFormat is built on each call with the device locale, so each call works on its
 * own formatter.
 */
fun Date.dateFormat(format: String) = SimpleDateFormat(format, Locale.getDefault()).format(this)

fun View.openUrl(url: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * The default pattern gives day, month and year separated by a dot and a space.
 */
fun Date.datetimeFormat(
        format: String = "dd. MM. yyyy"
) = SimpleDateFormat(format, Locale.getDefault()).format(this)

/**
 * The receiver is read as milliseconds since the epoch and formatted with Android's DateFormat on
 * a Calendar set to that instant.
 */
fun Long.datetimeFormat(
        format: String = "dd. MM. yyyy"
) = Calendar.getInstance(Locale.getDefault())
        .apply { timeInMillis = this@datetimeFormat }
        .let { DateFormat.format(format, it).toString() }

/**
 * Calling putExtra a second time with the same type overwrites the first value, because both calls
 * use the same class-name key.
 */
inline infix fun <reified T> Intent.putExtra(generic: T) =
    putExtra(T::class.java.name, gson.toJson(generic, T::class.java))

/**
 * If the extra is missing, the string passed to Gson is null, so the result is null.
 */
inline fun <reified T> View.fromExtra() =
    gson.fromJson(activity.intent.getStringExtra(T::class.java.name), T::class.java)

/**
 * When the extra is missing, the default is serialized and parsed back, so the caller gets an
 * equal copy rather than the same instance.
 */
inline fun <reified T> View.fromExtra(generic: T) =
    gson.fromJson(activity.intent.getStringExtra(T::class.java.name) ?: gson.toJson(generic), T::class.java)

inline fun <reified T> Intent.fromExtra() =
    gson.fromJson(getStringExtra(T::class.java.name), T::class.java)

inline fun <reified T> Intent.fromExtra(generic: T) =
    gson.fromJson(getStringExtra(T::class.java.name) ?: gson.toJson(generic), T::class.java)

/**
 * The action must return the editor, which suits chained put calls. apply() then saves the edits
 * without waiting for the write.
 */
fun SharedPreferences.editPref(action: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
    edit().run(action).apply()
}

val Any.json: String get() = gson.toJson(this)

/**
 * T::class.java carries no type arguments, so for a generic T such as a list, Gson does not
 * receive the element types.
 */
inline fun <reified T> String.json(): T = gson.fromJson(this, T::class.java)

// Platform versions below 21 (under minSdk) are always treated as connected.
fun Context.isWifiConnected(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val cm: ConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork exists only from API 23. The result is non-null, and so true, only if the
        // active network has Wi-Fi transport and the older NetworkInfo also reports connected.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.activeNetwork?.let { network ->
                cm.getNetworkCapabilities(network)
                        ?.run { takeIf { hasTransport(NetworkCapabilities.TRANSPORT_WIFI) } }
                        ?.run { takeIf { cm.activeNetworkInfo?.isConnected == true } }
            }
        } else {
            // Before API 23, the deprecated NetworkInfo connection type is checked instead.
            cm.activeNetworkInfo?.run { takeIf { isConnected && type == ConnectivityManager.TYPE_WIFI } }
        } != null
    } else return true
}

// Platform versions below 21 (under minSdk) are always treated as connected.
fun Context.isDataConnected(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val cm: ConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.activeNetwork?.let { network ->
                cm.getNetworkCapabilities(network)
                        ?.run { takeIf { hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) } }
                        ?.run { takeIf { cm.activeNetworkInfo?.isConnected == true } }
            }
        } else {
            // Same check as the Wi-Fi variant, but it matches the mobile connection type.
            cm.activeNetworkInfo?.run { takeIf { isConnected && type == ConnectivityManager.TYPE_MOBILE } }
        } != null
    } else return true
}

/**
 * The fallback is evaluated by the caller before tryFunction runs. Any Throwable, including
 * Errors, yields it.
 */
fun <A> tryFunctions(tryFunction: () -> A, fallback: A) = try {
    tryFunction()
} catch (e: Throwable) {
    fallback
}
