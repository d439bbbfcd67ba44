/*
 * States are nothing, loading, an ApiError failure, or a value with update status and paging.
 * Covariance lets Null and Loading fit any V.
 */
package extensions

sealed class NetworkData<out V> {
    object Null : NetworkData<Nothing>()
    data class Value<V>(
        val value: V,
        val update: NetworkUpdate = NetworkUpdate.NotRunning,
        val loadMore: LoadMore? = null,
    ) : NetworkData<V>()
    object Loading : NetworkData<Nothing>()
    data class Failure<out V>(val value: ApiError) : NetworkData<V>()
}
