package extensions

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * A private function object over a dialog and its view that does nothing when invoked.
 */
private object AlertViewAction : (AlertDialog, View) -> Unit { override fun invoke(dialog: AlertDialog, view: View) {} }
