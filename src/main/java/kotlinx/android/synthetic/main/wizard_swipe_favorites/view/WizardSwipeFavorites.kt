/*
 * Gives typed access to the favorites swipe wizard's action button and its tiles container, both
 * found by id on each read.
 */
package kotlinx.android.synthetic.main.wizard_swipe_favorites.view

import android.view.View
import android.widget.LinearLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.button.MaterialButton

val View.wizard_swipe_favorites_action: MaterialButton get() = findViewById(R.id.wizard_swipe_favorites_action)
val View.wizard_swipe_favorites_tiles: LinearLayout get() = findViewById(R.id.wizard_swipe_favorites_tiles)
