/*
 * A Msg holding one Station; two messages are equal when their stations are.
 */
package core

data class RemoveOwn(val station: Station): Msg()
