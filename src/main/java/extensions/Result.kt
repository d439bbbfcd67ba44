package extensions

/**
 * Because of Nothing and covariance, Failure and Success fit any Result.
 */
sealed class Result<out F, out S> {
    data class Failure<F>(val value: F) : Result<F, Nothing>()
    data class Success<S>(val value: S) : Result<Nothing, S>()
}

fun <S> S.success(): Result<Nothing, S> = Result.Success(this)

fun <S> ApiError.failure(): Result<ApiError, S> = Result.Failure(this)

/**
 * Runs f on a success; a failure passes through unchanged.
 */
inline fun <E, V, V2> Result<E, V>.pass(f: (V) -> Result<E, V2>): Result<E, V2> = when (this) {
    is Result.Failure -> this
    is Result.Success -> f(value)
}
