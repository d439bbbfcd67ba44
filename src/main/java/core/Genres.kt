package core

/**
 * The map is mutable, and data-class equality and hashCode follow its current contents.
 */
data class Genres(val genres: MutableMap<GenreId, Genre>)
