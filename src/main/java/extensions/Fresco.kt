/*
 * Loads remote images or drawable-resource images into a Fresco SimpleDraweeView. The load
 * overloads only set a URI. The sized variants build an ImageRequest with ResizeOptions, replace
 * the controller while reusing the old one, and centre-crop the result.
 */
package extensions

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

fun SimpleDraweeView.load(link: String) =
        this.setImageURI(Uri.parse(link), null)

fun SimpleDraweeView.loadWithSize(link: String, width: Int, height: Int) {

    // ResizeOptions lets Fresco downsample to about width by height while decoding, which keeps
    // memory use down for large sources.
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(link))
            .setResizeOptions(ResizeOptions(width, height)).build()

    controller = Fresco.newDraweeControllerBuilder()
            .setOldController(controller)
            .setImageRequest(request)
            .build()
    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
}

fun SimpleDraweeView.loadLocalWithSize(resId: Int, width: Int, height: Int) {

    // The res scheme with the resource id as path tells Fresco to load a local drawable resource
    // instead of a network image.
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.Builder().scheme("res").path("$resId").build())
            .setResizeOptions(ResizeOptions(width, height)).build()

    controller = Fresco.newDraweeControllerBuilder()
            .setOldController(controller)
            .setImageRequest(request)
            .build()
    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
}

fun SimpleDraweeView.load(resId: Int) {
    this.setImageURI(Uri.Builder().scheme("res").path("$resId").build(), null)
}
