/*
 * Opens the settings screen from the stored view, whichever view was clicked.
 */
package ui.player

import android.view.View
import ui.startSettingsActivity

class SettingsOnClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) = view.startSettingsActivity()
}
