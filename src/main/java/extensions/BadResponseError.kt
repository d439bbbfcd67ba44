/*
 * Wraps a list of BadResponseMessage values as one internal error object.
 */
package extensions

internal data class BadResponseError(val errors: List<BadResponseMessage>)
