/*
 * Models a task's state: not running, running, or failed with a value.
 */
package extensions

sealed class Update<out E> {
    object NotRunning : Update<Nothing>()
    object Running: Update<Nothing>()
    data class Failure<E>(val value: E) : Update<E>()
}
