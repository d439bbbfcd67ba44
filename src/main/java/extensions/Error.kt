/*
 * Turns an ApiError into user-facing text. apiError picks a string resource for each error kind,
 * and for bad responses also for each HTTP status. errorMessage then uses the first error found in
 * the JSON response body, if there is one, in place of that resource text.
 */
package extensions

import android.view.View
import com.dev.franek.pavol.ceskoslovenskeradia.R
import core.gson

fun View.apiError(error: ApiError): String = when (error) {
    is ApiError.NotParsed -> string(R.string.api_error_parsing)
    is ApiError.BadResponse -> when (error.code) {
        ErrorCode.error400.code -> errorMessage(error, string(R.string.api_error_code_400))
        ErrorCode.error401.code -> errorMessage(error, string(R.string.api_error_code_401_expired))
        ErrorCode.error403.code -> errorMessage(error, string(R.string.api_error_code_403))
        ErrorCode.error404.code -> errorMessage(error, string(R.string.api_error_code_404))
        ErrorCode.error409.code -> errorMessage(error, string(R.string.api_error_code_409))
        ErrorCode.error500.code -> errorMessage(error, string(R.string.api_error_code_503))
        else -> errorMessage(error, string(R.string.api_error_unknown) + error.code)
    }
    is ApiError.NoConnection -> string(R.string.api_error_conn_problem)
    is ApiError.Timeout -> string(R.string.api_error_timeout)
    is ApiError.Unknown -> error.message
}

/**
 * Any failure, such as unparseable JSON, a null result, or a missing or empty errors list, falls
 * back to defaultMessage.
 */
fun errorMessage(e: ApiError.BadResponse, defaultMessage: String): String = kotlin.runCatching {
    gson.fromJson(e.body, BadResponseError::class.java)?.errors?.firstOrNull()?.toString() ?: defaultMessage
}.getOrElse {
    defaultMessage
}
