/*
 * A click on any view it is set on sends ResetFilter.
 */
package ui

import android.view.View
import core.ResetFilter
import core.send

class ClearFilterClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        send(ResetFilter)
    }
}
