package ui

import android.view.View
import core.ResetFilter
import core.send

class HomeViewClick : View.OnClickListener {
    override fun onClick(view: View) {
        send(ResetFilter)
    }
}
