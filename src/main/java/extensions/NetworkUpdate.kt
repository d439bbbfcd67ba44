/*
 * Update status is idle, running, or failed with an ApiError. Running and failed also record
 * isBackground.
 */
package extensions

sealed class NetworkUpdate {
    object NotRunning : NetworkUpdate()
    data class Running(val isBackground: Boolean) : NetworkUpdate()
    data class Failure(val isBackground: Boolean, val value: ApiError) : NetworkUpdate()
}
