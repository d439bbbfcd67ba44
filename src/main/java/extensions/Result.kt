package extensions

/**
 * Because of Nothing and covariance, Failure and Success fit any Result.
 */
sealed class Result<out F, out S> {
    data class Failure<F>(val value: F) : Result<F, Nothing>()
    data class Success<S>(val value: S) : Result<Nothing, S>()
}
