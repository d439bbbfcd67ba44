/*
 * A Msg subtype carrying a single Genre; copy() can replace it while keeping the type.
 */
package core

data class UpdateGenreFilter(val genre: Genre): Msg()
