package extensions

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class RecyclerAdapter : RecyclerView.Adapter<ViewHolder>() {

    @PublishedApi internal val items: MutableList<ListItem> = mutableListOf()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // -1 is RecyclerView.NO_POSITION. The guard checks only for -1 and an empty list, not the
        // upper bound.
        if (position != RecyclerView.NO_POSITION && items.isNotEmpty()) {
            items[position].show.invoke(holder.itemView)
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // adapterPosition is -1 while an update is pending or the holder has left the adapter.
        if(holder.adapterPosition != RecyclerView.NO_POSITION && items.isNotEmpty()) {
            items[holder.adapterPosition].attached.invoke(holder.itemView, Attached(holder.itemView))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is the layoutId returned by getItemViewType.
        return ViewHolder(parent.inflate(viewType))
    }

    /**
     * The item's layout id doubles as its view type, so onCreateViewHolder receives a layout id.
     * An empty list throws instead of returning a type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position != RecyclerView.NO_POSITION && items.isNotEmpty()) {
            return items[position].layoutId
        } else {
            throw Exception("getItemViewType (position != -1 && items.isNotEmpty())")
        }
    }

    fun show(items: List<ListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun swap(firstPosition: Int, secondPosition: Int) {
        if(firstPosition > - 1 && secondPosition > -1) {
            try {
                // The item moves to the second position and the ones between shift by one, as
                // notifyItemMoved tells the view. An out-of-range index throws here, is printed,
                // and no move is notified.
                Collections.rotate(items.subList(minOf(firstPosition, secondPosition), maxOf(firstPosition, secondPosition) + 1), if (firstPosition < secondPosition) -1 else 1)
                notifyItemMoved(firstPosition, secondPosition)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    inline fun <reified T> data(): List<T> {
        // Items with null data or data of another type are left out.
        return items.mapNotNull {
            it.data as? T
        }
    }
}
