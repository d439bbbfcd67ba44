/*
 * Both overloads return the receiver unchanged and ignore their string arguments.
 */
package extensions

fun <A> A.log(tag: String): A = this

fun <A> A.log(first: String, tag: String): A = this
