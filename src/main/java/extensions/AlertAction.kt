/*
 * A private no-op function object that takes no arguments and does nothing when invoked.
 */
package extensions

private object AlertAction : () -> Unit { override fun invoke() {} }
