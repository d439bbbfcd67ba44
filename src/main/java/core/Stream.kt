/*
 * Holds an integer quality with a link string; two streams are equal only when both fields match.
 */
package core

data class Stream(val quality: Int, val link: String)
