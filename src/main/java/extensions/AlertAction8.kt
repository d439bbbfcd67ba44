package extensions

/**
 * No-op callback, private to this file, with no side effects.
 */
private object AlertAction8 : () -> Unit { override fun invoke() {} }
