// Views of layout own_station_item, as the removed synthetic-properties plugin gave them
package kotlinx.android.synthetic.main.own_station_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dev.franek.pavol.ceskoslovenskeradia.R

val View.own_station_name: TextView get() = findViewById(R.id.own_station_name)
val View.own_more: ImageView get() = findViewById(R.id.own_more)
