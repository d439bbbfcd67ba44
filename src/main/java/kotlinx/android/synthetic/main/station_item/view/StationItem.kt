// Views of layout station_item, as the removed synthetic-properties plugin gave them
package kotlinx.android.synthetic.main.station_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Typed as SimpleDraweeView, so image-loading extensions such as loadWithSize can be called on the
 * result directly.
 */
val View.station_logo: SimpleDraweeView get() = findViewById(R.id.station_logo)
val View.station_name: TextView get() = findViewById(R.id.station_name)
val View.station_desc: TextView get() = findViewById(R.id.station_desc)
val View.station_genres: TextView get() = findViewById(R.id.station_genres)
/**
 * Matches any descendant with id more, searched afresh on each read like the other properties.
 */
val View.more: ImageView get() = findViewById(R.id.more)
