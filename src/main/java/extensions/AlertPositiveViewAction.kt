package extensions

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * A private no-op action that takes an AlertDialog and a View and ignores both.
 */
private object AlertPositiveViewAction : (AlertDialog, View) -> Unit { override fun invoke(dialog: AlertDialog, view: View) {} }
