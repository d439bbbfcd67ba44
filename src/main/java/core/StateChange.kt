/*
 * A Msg carrying an AppState-to-AppState function; equality compares the function values, not
 * their results.
 */
package core

data class StateChange(val update: (AppState) -> AppState) : Msg()
