package extensions

/**
 * No-op callback; private, so only this file can reference it.
 */
private object AlertAction1 : () -> Unit { override fun invoke() {} }
