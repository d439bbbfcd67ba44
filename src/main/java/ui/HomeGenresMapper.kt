/*
 * Flattens a Genres holder into a list of its map's values.
 */
package ui

import core.Genre
import core.Genres

object HomeGenresMapper : (Genres) -> List<Genre> {

	override fun invoke(genres: Genres): List<Genre> {
		return genres.genres.values.toList()
	}
}
