/*
 * Hosts the settings screen: it inflates the settings layout, builds it with settingsView and the
 * saved state, then makes the status bar transparent.
 */
package ui

import android.os.Bundle
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.contentView
import extensions.transparentStatusBar
import theme.AppCompatThemedActivity

class SettingsActivity : AppCompatThemedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.settings) { settingsView(savedInstanceState) }
        transparentStatusBar()
    }
}
