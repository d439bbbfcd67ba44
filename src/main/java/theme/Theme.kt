/*
 * Saves the user's theme choice in preferences as a ThemeStyle name and resolves it to a concrete
 * Theme. For AUTO it picks the theme from the current hour.
 */
package theme

import android.content.Context

import extensions.preferenceString
import extensions.preferenceStringPut

import org.joda.time.DateTime

enum class Theme {
    LITE_THEME,
    DARK_THEME,
    AMOLED_THEME,
    DARK_ORANGE_THEME
}

private const val THEME = "THEME"

fun Context.saveTheme(theme: ThemeStyle) = preferenceStringPut(THEME, theme.name)

/**
 * Returns LITE when nothing has been saved yet.
 */
private fun Context.loadTheme() = preferenceString(THEME, ThemeStyle.LITE.name)

val Context.actualTheme: Theme
    get() = ThemeStyle.valueOf(loadTheme()).let {
        when (it) {
            ThemeStyle.LITE -> Theme.LITE_THEME
            ThemeStyle.DARK -> Theme.DARK_THEME
            ThemeStyle.AMOLED -> Theme.AMOLED_THEME
            ThemeStyle.DARK_ORANGE -> Theme.DARK_ORANGE_THEME
            else -> {
                // Automatic theme picked by the hour of day
                val now = DateTime.now()
                val hour = now.hourOfDay
                // This is reached only for AUTO. Hour 0 falls to else and gives LITE_THEME; for
                // example, 14 gives LITE, 21 gives DARK and 3 gives AMOLED.
                when {
                    hour in 6..18 -> Theme.LITE_THEME
                    hour in 19..23 -> Theme.DARK_THEME
                    hour in 1..5 -> Theme.AMOLED_THEME
                    else -> Theme.LITE_THEME
                }
            }
        }
    }
