package extensions

import android.content.DialogInterface

/**
 * A dialog click listener that ignores every click, whatever the dialog or the button index.
 */
private object AlertPositiveClickListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface?, which: Int) {} }
