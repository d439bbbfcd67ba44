/*
 * Msg subclass carrying one Station into the app inbox via send.
 */
package core

data class AddFavorite(val station: Station) : Msg()
