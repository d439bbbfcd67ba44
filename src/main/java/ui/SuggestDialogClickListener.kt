/*
 * Opens a bottom sheet where the user suggests a missing radio by name and website, and sends the
 * suggestion by e-mail. The send button validates both trimmed fields. It either mails a formatted
 * message and closes the sheet, or marks the blank fields with a required error. Each field's text
 * watcher clears that error on edit. ExpandSheetOnShow is attached as the show listener before the
 * sheet is shown.
 */
package ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import extensions.activity
import extensions.content
import extensions.inflate
import extensions.sendEmail
import extensions.string
import kotlinx.android.synthetic.main.suggest_radio.view.*

class SuggestDialogClickListener(private val anchor: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        // lateinit lets the dismiss and send handlers built inside apply refer to dialog before
        // the assignment finishes; those handlers only run later, on clicks.
        lateinit var dialog: BottomSheetDialog
        dialog = BottomSheetDialog(anchor.activity).apply {
            setContentView(
                anchor.inflate(R.layout.suggest_radio) {
                    // Editing the name disables the error that the send handler below may have
                    // set.
                    missing_name.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            missing_name_hint.isErrorEnabled = false
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) = Unit

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) = Unit
                    })

                    // Editing the web address disables its required-field error in the same way.
                    missing_web.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            missing_web_hint.isErrorEnabled = false
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) = Unit

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) = Unit
                    })

                    // Closes the sheet without sending anything.
                    missing_dismiss.setOnClickListener { dialog.dismiss() }

                    missing_send.setOnClickListener {
                        // Trimmed so whitespace-only input counts as blank; unlike the add form,
                        // the name is not capitalized here.
                        val name = missing_name.content.trim().toString()
                        val web = missing_web.content.trim().toString()

                        if (name.isNotBlank() && web.isNotBlank()) {
                            // Both values are filled into the home_do_you_miss_suggest text, which
                            // is passed with app_name to sendEmail. The sheet closes right after
                            // the call.
                            activity.sendEmail(
                                string(R.string.home_do_you_miss_suggest, name, web),
                                string(R.string.app_name)
                            )
                            dialog.dismiss()
                        } else if (name.isBlank() && web.isBlank()) {
                            missing_name_hint.error = string(R.string.home_do_you_miss_required)
                            missing_web_hint.error = string(R.string.home_do_you_miss_required)
                        } else if (name.isBlank()) {
                            missing_name_hint.error = string(R.string.home_do_you_miss_required)
                        } else if (web.isBlank()) {
                            missing_web_hint.error = string(R.string.home_do_you_miss_required)
                        }
                    }
                }
            )
        }
        // The listener is attached before show(), so it also runs for this first showing.
        dialog.setOnShowListener(ExpandSheetOnShow)
        dialog.show()
    }

}
