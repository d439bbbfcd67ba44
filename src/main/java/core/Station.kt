/*
 * An immutable station record; data-class equality compares every field, both lists included
 * element by element.
 */
package core

data class Station(
    val id: StationId,
    val name: String,
    val url: String,
    val desc: String,
    val icon: String,
    val locale: String,
    val isEnabled: Boolean,
    val streams: List<Stream>,
    val stationType: StationType,
    val genres: List<String>
)
