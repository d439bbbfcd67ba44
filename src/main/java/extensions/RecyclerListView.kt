/*
 * A list view that sets itself up the same way whichever constructor runs. It falls back to a
 * LinearLayoutManager and always installs a new RecyclerAdapter.
 */
package extensions

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager

open class RecyclerListView : BaseRecyclerListView {

    constructor(context: Context) : super(context) {
        // A manager already set by the superclass constructor is kept; otherwise the list is
        // vertical, the LinearLayoutManager default.
        if (this.layoutManager == null) { this.layoutManager = LinearLayoutManager(context) }
        this.adapter = RecyclerAdapter()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (this.layoutManager == null) { this.layoutManager = LinearLayoutManager(context) }
        this.adapter = RecyclerAdapter()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (this.layoutManager == null) { this.layoutManager = LinearLayoutManager(context) }
        this.adapter = RecyclerAdapter()
    }
}
