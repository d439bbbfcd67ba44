/*
 * Expands a BottomSheetDialog's sheet fully the moment the dialog is shown; as a stateless object,
 * one instance can serve every dialog.
 */
package ui

import android.content.DialogInterface
import android.widget.FrameLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Listener, ktorý po zobrazení rozbalí bottom sheet
 */
internal object ExpandSheetOnShow : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // Casting throws ClassCastException if this listener is set on any other dialog type.
        val bottomSheet =
            (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
