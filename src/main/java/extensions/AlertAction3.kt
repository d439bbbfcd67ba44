package extensions

/**
 * Empty callback with no effect; private to this file.
 */
private object AlertAction3 : () -> Unit { override fun invoke() {} }
