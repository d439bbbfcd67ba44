/*
 * Disables the required-field error on the name layout as soon as the name text changes, so an
 * error set by AddMissingClickListener disappears on the next edit.
 */
package ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.textfield.TextInputLayout

class AddMissingNameWatcher(private val view: View) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        view.findViewById<TextInputLayout>(R.id.add_missing_name_hint).isErrorEnabled = false
    }

}
