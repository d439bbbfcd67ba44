/*
 * Holds four values of any types as one immutable data object.
 */
package extensions

data class Fouraple<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D)
