/*
 * Wraps a station identifier string so that two ids compare equal exactly when their strings
 * match.
 */
package core

data class StationId(val value: String)
