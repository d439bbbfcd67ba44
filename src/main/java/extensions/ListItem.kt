package extensions

import android.view.View

data class ListItem(
    val layoutId: Int,
    val show: View.() -> Unit,
    val attached: View.(Attached) -> Unit,
    val data: Any?
) {
    /**
     * Equality and the hash code use only data; layoutId and both lambdas are ignored.
     */
    override fun equals(other: Any?) = other is ListItem && other.data == data

    override fun hashCode() = data?.hashCode() ?: 0
}
