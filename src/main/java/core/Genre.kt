/*
 * Pairs a genre id with its display name; equality compares both fields.
 */
package core

data class Genre(val id: GenreId, val name: String)
