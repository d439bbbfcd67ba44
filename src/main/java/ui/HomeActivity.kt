/*
 * Hosts the home screen by inflating the home layout and handing it to homeView to populate.
 */
package ui

import android.os.Bundle
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.contentView
import theme.AppCompatThemedActivity

class HomeActivity : AppCompatThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.home) { homeView() }
    }

}
