/*
 * Paging state: an Update, whether more items can load, and an offset.
 */
package extensions

data class LoadMore(
    val loadMore: Update<ApiError>,
    val canLoadMore: Boolean,
    val offset: Long
) {
}
