/*
 * Holds one ad's display fields; only id, actionLink, bgColor and type are non-null.
 */
package core

data class FranekAd(val id: FranekAdId, val title: String?, val message: String?, val actionText: String?, val actionLink: String,
                    val thumbnailImage: String?, val bgImage: String?, val bgColor: String, val type: AdType)
