/*
 * Shows the premium screen by inflating the premium layout, building its content with premiumView,
 * and then making the status bar transparent.
 */
package ui

import android.os.Bundle

import com.dev.franek.pavol.ceskoslovenskeradia.R

import extensions.contentView
import extensions.transparentStatusBar

import theme.AppCompatThemedActivity

class PremiumActivity : AppCompatThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.premium) { premiumView(savedInstanceState) }
        transparentStatusBar()
    }
}
