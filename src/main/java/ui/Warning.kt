/*
 * Keeps a boolean preference recording whether the warning was seen, and shows that warning as a
 * bottom sheet. One button opens the system app details screen and another closes the sheet.
 */
package ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import com.dev.franek.pavol.ceskoslovenskeradia.BuildConfig
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import extensions.activity
import extensions.inflate
import extensions.preferenceBool
import extensions.preferenceBoolPut

private const val WARNING_SHOWED = "WARNING_SHOWED"

fun View.warningShowed(enabled: Boolean) {
    preferenceBoolPut(WARNING_SHOWED, enabled)
}

val View.warningShowed: Boolean
    get() = preferenceBool(WARNING_SHOWED, false)

fun View.showWarning() {
    val dialog = BottomSheetDialog(activity)
    dialog.setContentView(inflate(R.layout.warning) {
        findViewById<MaterialButton>(R.id.warning_check).setOnClickListener {
            // This opens the system app details screen for this app.
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + BuildConfig.APPLICATION_ID)))
        }
        findViewById<FrameLayout>(R.id.warning_close).setOnClickListener { dialog.dismiss() }
    })
    dialog.setOnShowListener {
        (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
            // Forces the sheet fully open instead of its default peek height.
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
    // The dismiss listener runs for the close button, back press and outside taps alike, so every
    // way out marks the warning as shown.
    dialog.setOnDismissListener { warningShowed(true) }
    dialog.show()
}
