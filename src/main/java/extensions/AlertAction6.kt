package extensions

/**
 * A file-private no-op; calling it changes no state.
 */
private object AlertAction6 : () -> Unit { override fun invoke() {} }
