/*
 * A Msg naming one Station; equality compares every field of that station.
 */
package core

data class RemoveFavorite(val station: Station): Msg()
