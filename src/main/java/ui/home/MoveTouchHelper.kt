package ui.home

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import core.Station
import core.UpdateFavorites
import core.favorites
import core.send
import core.state
import extensions.RecyclerAdapter
import extensions.value

/**
 * Drag reorders the favourite rows; on drop the new order is stored. Favourites the genre filter
 * hides keep their places, the shown ones fill their own places in the new order.
 */
class MoveTouchHelper(private val adapter: RecyclerAdapter, private val context: Context) :
    ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.swap(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val shown = adapter.data<Station>().map { it.id }
        state.favorites.value { favorites ->
            val moved = shown.iterator()
            send(UpdateFavorites(favorites.ids.map { id -> if (id in shown && moved.hasNext()) moved.next() else id }))
        }
    }
}
