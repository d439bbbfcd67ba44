package ui.player

import android.os.Bundle
import com.dev.franek.pavol.ceskoslovenskeradia.R
import extensions.contentView
import theme.AppCompatThemedActivity

class PlayerActivity : AppCompatThemedActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    contentView(R.layout.player, ::playerView)
  }
}
