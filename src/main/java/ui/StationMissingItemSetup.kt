/*
 * Attaches click handling to the missing-station view: one row opens a suggestion dialog, and the
 * other builds a bottom sheet for adding a station by name and stream. Watchers follow both
 * fields, and the add button gets a handler built from the sheet and a non-cancelable progress
 * dialog. Dismissing the sheet also closes the progress dialog.
 */
package ui

import android.app.ProgressDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import extensions.activity
import extensions.inflate
import extensions.string

internal object StationMissingItemSetup : (View) -> Unit {
    override fun invoke(view: View) {
        view.findViewById<LinearLayout>(R.id.missing_suggest_parent).apply {
            setOnClickListener(
                SuggestDialogClickListener(
                    view
                )
            )
        }
        view.findViewById<LinearLayout>(R.id.missing_add_parent).apply {
            setOnClickListener {
                // A new sheet and progress dialog are built on every tap, so nothing carries over
                // between attempts.
                val dialog = BottomSheetDialog(view.activity)
                val progressDialog = ProgressDialog(view.activity).apply {
                    setMessage(view.string(R.string.home_add_my_radio_stream_check))
                    setCancelable(false)
                }
                dialog.setContentView(view.inflate(R.layout.add_radio) {
                    findViewById<TextInputEditText>(R.id.add_missing_name).run {
                        addTextChangedListener(AddMissingNameWatcher(this@inflate))
                    }
                    findViewById<TextInputEditText>(R.id.add_missing_stream).run {
                        addTextChangedListener(AddMissingStreamWatcher(this@inflate))
                    }
                    findViewById<FrameLayout>(R.id.add_missing_dismiss).run {
                        setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                    findViewById<MaterialButton>(R.id.add_missing_add).run {
                        // The handler receives the inflated layout plus an AddMissingSetup that
                        // wraps both dialogs.
                        setOnClickListener(AddMissingClickListener(AddMissingSetup(dialog, progressDialog), this@inflate))
                    }
                })
                // Whatever closes the sheet, the progress dialog is dismissed with it and cannot
                // stay on screen alone.
                dialog.setOnDismissListener { progressDialog.dismiss() }
                // Po zobrazení s malým oneskorením rozbalí bottom sheet
                dialog.setOnShowListener { di ->
                    view.postDelayed({
                        // This repeats ExpandSheetOnShow but runs 100 ms later on the view's
                        // queue; if the design_bottom_sheet container is missing, the sheet keeps
                        // its default state.
                        val bottomSheet =
                            (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                        if (bottomSheet != null) {
                            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
                            behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }, 100L)
                }
                dialog.show()
            }
        }
    }
}
