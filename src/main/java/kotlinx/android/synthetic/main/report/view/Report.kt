/*
 * Gives typed access to the report layout's dismiss frame and action button, each looked up by id
 * on every read.
 */
package kotlinx.android.synthetic.main.report.view

import android.view.View
import android.widget.FrameLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.button.MaterialButton

val View.report_dismiss: FrameLayout get() = findViewById(R.id.report_dismiss)
val View.report_action: MaterialButton get() = findViewById(R.id.report_action)
