/*
 * Adds helper extensions to Activity for launching another activity by type, reading typed intent
 * extras, reading and writing single values in `preferences`, resolving colors, inflating a
 * content view, and opening share and email choosers. Intent and preference getters come in pairs:
 * one returns null for a missing key, and the other returns a non-null default supplied by the
 * caller. No helper keeps state of its own; each call works directly on the activity's intent,
 * preferences or resources.
 */
package extensions

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.dev.franek.pavol.ceskoslovenskeradia.R

/**
 * Because T is reified, T::class.java is resolved at the call site, so start<X>() builds an
 * explicit Intent for X without passing a Class.
 */
inline fun <reified T : Activity> Activity.start()
{
    startActivity(Intent(this, T::class.java))
}

/**
 * The extra is read only when the key is present, so a missing key yields defaultValue (null
 * unless given); the 0.0 reaches the caller only if the stored extra is not a double.
 */
fun Activity.intentDouble(key: String, defaultValue: Double? = null): Double?
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getDoubleExtra(key, 0.0)
    } else
    {
        defaultValue
    }
}

fun Activity.intentLong(key: String, defaultValue: Long? = null): Long?
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getLongExtra(key, 0)
    } else
    {
        defaultValue
    }
}

fun Activity.intentInt(key: String, defaultValue: Int? = null): Int?
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getIntExtra(key, 0)
    } else
    {
        defaultValue
    }
}

fun Activity.intentFloat(key: String, defaultValue: Float? = null): Float?
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getFloatExtra(key, 0f)
    } else
    {
        defaultValue
    }
}

fun Activity.intentString(key: String, defaultValue: String? = null): String?
{
    return if (this.intent.hasExtra(key))
    {
        // getStringExtra can still return null when the key holds a null or non-string value.
        this.intent.getStringExtra(key)
    } else
    {
        defaultValue
    }
}

fun Activity.intentBool(key: String, defaultValue: Boolean? = null): Boolean?
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getBooleanExtra(key, false)
    } else
    {
        defaultValue
    }
}

/**
 * This overload takes a non-null default, and for intentDouble(key, 1.0) Kotlin picks it over the
 * nullable one because Double is more specific than Double?, so callers need no null check.
 */
fun Activity.intentDouble(key: String, defaultValue: Double): Double
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getDoubleExtra(key, 0.0)
    } else
    {
        defaultValue
    }
}

fun Activity.intentLong(key: String, defaultValue: Long): Long
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getLongExtra(key, 0)
    } else
    {
        defaultValue
    }
}

fun Activity.intentInt(key: String, defaultValue: Int): Int
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getIntExtra(key, 0)
    } else
    {
        defaultValue
    }
}

fun Activity.intentFloat(key: String, defaultValue: Float): Float
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getFloatExtra(key, 0f)
    } else
    {
        defaultValue
    }
}

fun Activity.intentBool(key: String, defaultValue: Boolean): Boolean
{
    return if (this.intent.hasExtra(key))
    {
        this.intent.getBooleanExtra(key, false)
    } else
    {
        defaultValue
    }
}

fun Activity.preferenceLongPut(key: String, value: Long)
{
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // read right after sees the new value.
    preferences.edit().putLong(key, value).apply()
}

/**
 * contains() tells a missing key apart from a stored 0, so null comes back only when nothing was
 * saved.
 */
fun Activity.preferenceLong(key: String): Long?
{
    return if (preferences.contains(key))
    {
        preferences.getLong(key, 0L)
    } else
    {
        null
    }
}

/**
 * A missing key returns defaultValue, so with defaultValue 0 an absent key and a stored 0 look the
 * same.
 */
fun Activity.preferenceLong(key: String, defaultValue: Long): Long
{
    return preferences.getLong(key, defaultValue)
}

fun Activity.preferenceIntPut(key: String, value: Int)
{
    preferences.edit().putInt(key, value).apply()
}

fun Activity.preferenceInt(key: String): Int?
{
    return if (preferences.contains(key))
    {
        preferences.getInt(key, 0)
    } else
    {
        null
    }
}

fun Activity.preferenceInt(key: String, defaultValue: Int): Int
{
    return preferences.getInt(key, defaultValue)
}

fun Activity.preferenceFloatPut(key: String, value: Float)
{
    preferences.edit().putFloat(key, value).apply()
}

fun Activity.preferenceFloat(key: String): Float?
{
    return if (preferences.contains(key))
    {
        preferences.getFloat(key, 0f)
    } else
    {
        null
    }
}

fun Activity.preferenceFloat(key: String, defaultValue: Float): Float
{
    return preferences.getFloat(key, defaultValue)
}

fun Activity.preferenceStringPut(key: String, value: String)
{
    preferences.edit().putString(key, value).apply()
}

fun Activity.preferenceString(key: String): String?
{
    return if (preferences.contains(key))
    {
        preferences.getString(key, null)
    } else
    {
        null
    }
}

/**
 * The result stays nullable because SharedPreferences.getString is declared to return String?.
 */
fun Activity.preferenceString(key: String, defaultValue: String): String?
{
    return preferences.getString(key, defaultValue)
}

fun Activity.preferenceBoolPut(key: String, value: Boolean)
{
    preferences.edit().putBoolean(key, value).apply()
}

fun Activity.preferenceBool(key: String): Boolean?
{
    return if (preferences.contains(key))
    {
        preferences.getBoolean(key, false)
    } else
    {
        null
    }
}

fun Activity.preferenceBool(key: String, defaultValue: Boolean): Boolean
{
    return preferences.getBoolean(key, defaultValue)
}

/**
 * Turns a color resource id into its ARGB int through ContextCompat.
 */
fun Activity.color(id: Int): Int
{
    return ContextCompat.getColor(this, id)
}

/**
 * viewLogic runs on the freshly inflated root with `this` as that View, before setContentView, so
 * child views can be configured before the view is shown.
 */
fun Activity.contentView(layout: Int, viewLogic: View.() -> Unit)
{
    val view = layoutInflater.inflate(layout, null)
    viewLogic(view)
    setContentView(view)
}

fun Activity.shareLink(link: String, subject: String)
{
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, link)
        putExtra(Intent.EXTRA_SUBJECT, subject)
    }
    // The chooser makes the user pick a target each time and uses the app name as its title.
    val shareIntent = Intent.createChooser(sendIntent, resources.getString(R.string.app_name))
    startActivity(shareIntent)
}

fun Activity.sendEmail(text: String, subject: String)
{
    val emailIntent = Intent(Intent.ACTION_SEND)
    emailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    emailIntent.type = "vnd.android.cursor.item/email"
    // EXTRA_EMAIL expects an array of recipients, and here the single address comes from the
    // my_email string resource.
    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.my_email)))
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    emailIntent.putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(emailIntent, "Email"))
}
