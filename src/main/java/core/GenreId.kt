/*
 * Wraps a genre's string key; two ids are equal when their values match.
 */
package core

data class GenreId(val value: String)
