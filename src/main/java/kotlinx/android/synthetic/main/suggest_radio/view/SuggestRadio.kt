// Views of layout suggest_radio, as the removed synthetic-properties plugin gave them
package kotlinx.android.synthetic.main.suggest_radio.view

import android.view.View
import android.widget.FrameLayout
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The two edit fields hold the user's text; each read searches the receiver's subtree by id again.
 */
val View.missing_name: TextInputEditText get() = findViewById(R.id.missing_name)
val View.missing_web: TextInputEditText get() = findViewById(R.id.missing_web)
/**
 * The hint properties return the TextInputLayout wrappers, which carry the floating hint and any
 * error text, not the edit fields themselves.
 */
val View.missing_name_hint: TextInputLayout get() = findViewById(R.id.missing_name_hint)
val View.missing_web_hint: TextInputLayout get() = findViewById(R.id.missing_web_hint)
val View.missing_dismiss: FrameLayout get() = findViewById(R.id.missing_dismiss)
val View.missing_send: MaterialButton get() = findViewById(R.id.missing_send)
