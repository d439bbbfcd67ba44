package extensions

/**
 * A private no-op function object that takes no arguments and ignores every invocation.
 */
private object AlertPositiveAction : () -> Unit { override fun invoke() {} }
