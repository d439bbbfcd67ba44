/*
 * Base activity that applies the stored theme preference when it is created. On each resume it
 * compares the style actually in effect with the wanted one and recreates itself when they differ.
 * The style in effect is read through the themeName attribute, and the wanted one comes from
 * actualTheme in Theme.kt. The private setTheme overload maps each Theme value to its style
 * resource.
 */
package theme

import android.os.Bundle
import android.util.TypedValue

import androidx.appcompat.app.AppCompatActivity

import com.dev.franek.pavol.ceskoslovenskeradia.R

open class AppCompatThemedActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(actualTheme)
    }

    override fun onResume() {
        super.onResume()
        val value = TypedValue()
        // value.string holds the themeName of the style in effect, and the when below compares it
        // with the style names.
        theme.resolveAttribute(R.attr.themeName, value, true)
        // Recreate the activity when the applied theme differs from the saved one
        when(value.string) {
            "AmoledAppTheme" -> {
                // If the wanted theme is already AMOLED_THEME, nothing happens, which keeps
                // recreate from looping. For example, with DARK wanted and Amoled applied, the
                // activity recreates once, onCreate applies the Dark style, and the next resume
                // finds DarkAppTheme with DARK_THEME and stops.
                when(actualTheme) {
                    Theme.LITE_THEME -> {
                        setTheme(Theme.LITE_THEME)
                        // recreate restarts the activity, and onCreate then applies actualTheme to
                        // the new instance.
                        recreate()
                    }
                    Theme.DARK_THEME -> {
                        setTheme(Theme.DARK_THEME)
                        recreate()
                    }
                    Theme.DARK_ORANGE_THEME -> {
                        setTheme(Theme.DARK_ORANGE_THEME)
                        recreate()
                    }
                    else -> {

                    }
                }
            }

            "DarkAppTheme" -> {
                // Dark applied: it switches unless DARK_THEME is wanted.
                when(actualTheme) {
                    Theme.LITE_THEME -> {
                        setTheme(Theme.LITE_THEME)
                        recreate()
                    }
                    Theme.AMOLED_THEME -> {
                        setTheme(Theme.AMOLED_THEME)
                        recreate()
                    }
                    Theme.DARK_ORANGE_THEME -> {
                        setTheme(Theme.DARK_ORANGE_THEME)
                        recreate()
                    }
                    else -> {

                    }
                }
            }

            "LiteAppTheme" -> {
                // Lite applied: it switches unless LITE_THEME is wanted.
                when(actualTheme) {
                    Theme.DARK_THEME -> {
                        setTheme(Theme.DARK_THEME)
                        recreate()
                    }
                    Theme.AMOLED_THEME -> {
                        setTheme(Theme.AMOLED_THEME)
                        recreate()
                    }
                    Theme.DARK_ORANGE_THEME -> {
                        setTheme(Theme.DARK_ORANGE_THEME)
                        recreate()
                    }
                    else -> {

                    }
                }
            }
            "OrangeDarkAppTheme" -> {
                // Orange dark applied: it switches unless DARK_ORANGE_THEME is wanted.
                when(actualTheme) {
                    Theme.LITE_THEME -> {
                        setTheme(Theme.LITE_THEME)
                        recreate()
                    }
                    Theme.DARK_THEME -> {
                        setTheme(Theme.DARK_THEME)
                        recreate()
                    }
                    Theme.AMOLED_THEME -> {
                        setTheme(Theme.AMOLED_THEME)
                        recreate()
                    }
                    else -> {

                    }
                }
            }

            else -> {
                // An unmatched or null themeName is treated like Lite, so recreation happens
                // unless LITE_THEME is wanted.
                when(actualTheme) {
                    Theme.DARK_THEME -> {
                        setTheme(Theme.DARK_THEME)
                        recreate()
                    }
                    Theme.AMOLED_THEME -> {
                        setTheme(Theme.AMOLED_THEME)
                        recreate()
                    }
                    Theme.DARK_ORANGE_THEME -> {
                        setTheme(Theme.DARK_ORANGE_THEME)
                        recreate()
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * The when is used as an expression over the enum, so it must stay exhaustive; any new Theme
     * value needs a branch here.
     */
    private fun setTheme(theme: Theme) = when (theme) {
        Theme.LITE_THEME -> {
            setTheme(R.style.LiteAppTheme)
        }

        Theme.DARK_THEME -> {
            setTheme(R.style.DarkAppTheme)
        }

        Theme.AMOLED_THEME -> {
            setTheme(R.style.AmoledAppTheme)
        }
        Theme.DARK_ORANGE_THEME -> {
            setTheme(R.style.OrangeDarkAppTheme)
        }
    }
}
