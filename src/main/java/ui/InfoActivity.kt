/*
 * Sets the info layout as content, letting infoView configure it with the saved state, and then
 * makes the status bar transparent.
 */
package ui

import android.os.Bundle
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.contentView
import extensions.transparentStatusBar
import theme.AppCompatThemedActivity

class InfoActivity : AppCompatThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.info) { infoView(savedInstanceState) }.also { transparentStatusBar() }
    }
}
