/*
 * Maps a Genre to its name, for use as a joinToString transform.
 */
package ui

import core.Genre

object GenreNameFunction : (Genre) -> CharSequence {
    override fun invoke(genre: Genre) = genre.name
}
