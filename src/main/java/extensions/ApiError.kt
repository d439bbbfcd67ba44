/*
 * Models the ways an API call can fail as a closed set, so a `when` over ApiError can handle every
 * case.
 */
package extensions

import okhttp3.Headers

sealed class ApiError
{
    data class NoConnection(val message: String) : ApiError()
    data class Timeout(val message: String) : ApiError()
    data class BadResponse(val code: Int, val headers: Headers, val body: String) : ApiError()
    data class NotParsed(val message: String, val source: String) : ApiError()
    data class Unknown(val message: String) : ApiError()
}
