/*
 * A Msg subtype carrying a list of StationId, compared by value like any data class.
 */
package core

data class UpdateFavorites(val favorites: List<StationId>): Msg()
