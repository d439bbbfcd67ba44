/*
 * A Msg subtype wrapping one NetState value, compared by value through the generated data-class
 * equals.
 */
package core

data class UpdateNetState(val netState: NetState): Msg()
