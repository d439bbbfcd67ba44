/*
 * Hosts the About screen by inflating the about layout, handing it to aboutView for wiring once
 * attached, then making the status bar transparent.
 */
package ui

import android.os.Bundle
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.contentView
import extensions.transparentStatusBar
import theme.AppCompatThemedActivity

class AboutActivity : AppCompatThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.about) { aboutView(savedInstanceState) }
        transparentStatusBar()
    }

}
