/*
 * Gives typed access to the active sleep timer layout's dismiss frame, time text and close button,
 * each found by id again on every read.
 */
package kotlinx.android.synthetic.main.sleep_timer_active.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.button.MaterialButton

val View.sleep_timer_active_dismiss: FrameLayout get() = findViewById(R.id.sleep_timer_active_dismiss)
val View.sleep_timer_active_time: TextView get() = findViewById(R.id.sleep_timer_active_time)
val View.sleep_timer_active_close: MaterialButton get() = findViewById(R.id.sleep_timer_active_close)
