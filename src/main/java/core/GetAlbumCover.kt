/*
 * Carries one MetaData value as a Msg; equality compares that value.
 */
package core

data class GetAlbumCover(val metaData: MetaData) : Msg()
