/*
 * A plain holder that wraps an inflated item view for the adapter.
 */
package extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
