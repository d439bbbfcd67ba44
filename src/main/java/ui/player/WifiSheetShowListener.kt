/*
 * Expands a bottom sheet dialog fully as soon as it is shown, by finding its design_bottom_sheet
 * frame and setting that frame's BottomSheetBehavior state.
 */
package ui.player

import android.content.DialogInterface
import android.widget.FrameLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

private object WifiSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // A dialog of any other type makes this cast throw.
        val bottomSheetDialog = di as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let { BottomSheetBehavior.from<FrameLayout>(it).state = BottomSheetBehavior.STATE_EXPANDED }
    }
}
