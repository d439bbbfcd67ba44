/*
 * Msg pairing a Bitmap with a MetaData value for the loop.
 */
package core

import android.graphics.Bitmap

data class AlbumCoverBitmap(val metaData: MetaData, val bitmap: Bitmap) : Msg()
