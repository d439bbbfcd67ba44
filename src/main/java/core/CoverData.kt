/*
 * Pairs an optional cover string with the metadata it was looked up for.
 */
package core

data class CoverData(val cover: String?, val metaData: MetaData)
