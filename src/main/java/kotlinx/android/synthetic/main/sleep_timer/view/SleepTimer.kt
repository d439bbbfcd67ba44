/*
 * Gives typed access to the sleep timer layout's dismiss frame, chip group and set button; each
 * property repeats its findViewById search on every read.
 */
package kotlinx.android.synthetic.main.sleep_timer.view

import android.view.View
import android.widget.FrameLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup

val View.sleep_timer_dismiss: FrameLayout get() = findViewById(R.id.sleep_timer_dismiss)
val View.sleep_timer_chip_group: ChipGroup get() = findViewById(R.id.sleep_timer_chip_group)
val View.sleep_timer_set: MaterialButton get() = findViewById(R.id.sleep_timer_set)
