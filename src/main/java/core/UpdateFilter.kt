/*
 * A Msg subtype carrying one Genres value; its equality and hash code come from that field.
 */
package core

data class UpdateFilter(val genres: Genres): Msg()
