/*
 * A member-less singleton, so every JsonNull reference is the same instance.
 */
package extensions

object JsonNull
