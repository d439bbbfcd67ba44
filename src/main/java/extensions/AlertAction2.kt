package extensions

/**
 * Does nothing when invoked; visible only inside this file.
 */
private object AlertAction2 : () -> Unit { override fun invoke() {} }
