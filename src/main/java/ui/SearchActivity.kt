/*
 * Activity that inflates the search layout, passes the saved state to searchView to build its
 * content, then makes the status bar transparent.
 */
package ui

import android.os.Bundle
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.contentView
import extensions.transparentStatusBar
import theme.AppCompatThemedActivity

class SearchActivity : AppCompatThemedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.search) {
            searchView(savedInstanceState)
        }
        transparentStatusBar()
    }
}
