/*
 * A RecyclerView base class that keeps the last restored instance state and passes item lists to a
 * RecyclerAdapter set as its adapter.
 */
package extensions

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerListView : RecyclerView {

    private var state: Parcelable? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        // The restored state is kept in this field after the superclass has applied it.
        this.state = state
    }

    /**
     * The adapter must already be a RecyclerAdapter; if it is unset or another type, the cast
     * throws.
     */
    fun show(items: List<ListItem>) {
        (adapter as RecyclerAdapter).show(items)

    }


}
