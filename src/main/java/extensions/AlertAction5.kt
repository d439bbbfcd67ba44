package extensions

/**
 * Invoking it has no effect; only this file can use it.
 */
private object AlertAction5 : () -> Unit { override fun invoke() {} }
