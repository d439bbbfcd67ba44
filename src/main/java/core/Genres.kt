package core

/**
 * Data-class equality and hashCode follow the map's contents.
 */
data class Genres(val genres: Map<GenreId, Genre>)
