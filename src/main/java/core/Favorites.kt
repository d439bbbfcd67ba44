/*
 * Favorites are kept as an ordered list of station ids.
 */
package core

data class Favorites(val ids: List<StationId>)
