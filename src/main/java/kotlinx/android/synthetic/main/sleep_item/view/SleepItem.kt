/*
 * Looks up the sleep item's chip by id on each read.
 */
package kotlinx.android.synthetic.main.sleep_item.view

import android.view.View
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.chip.Chip

val View.sleep_chip: Chip get() = findViewById(R.id.sleep_chip)
