/*
 * Exposes each view of the about layout as a typed extension property on View. Every read runs
 * findViewById on the receiver for its id, with no caching. The receiver must therefore be the
 * inflated about layout or a view that contains it.
 */
package kotlinx.android.synthetic.main.about.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.appbar.AppBarLayout

val View.about_appbar: AppBarLayout get() = findViewById(R.id.about_appbar)
/**
 * about_shadow is typed as plain View, so only View members are available on it.
 */
val View.about_shadow: View get() = findViewById(R.id.about_shadow)
val View.about_home_up: ImageView get() = findViewById(R.id.about_home_up)
val View.about_app_version: TextView get() = findViewById(R.id.about_app_version)
val View.about_web: TextView get() = findViewById(R.id.about_web)
val View.about_email: TextView get() = findViewById(R.id.about_email)
val View.about_facebook: TextView get() = findViewById(R.id.about_facebook)
val View.about_privacy: TextView get() = findViewById(R.id.about_privacy)
val View.about_user_licence: TextView get() = findViewById(R.id.about_user_licence)
val View.about_terms_and_conditions: TextView get() = findViewById(R.id.about_terms_and_conditions)
val View.about_copy_third_party: TextView get() = findViewById(R.id.about_copy_third_party)
val View.about_copy_assets: TextView get() = findViewById(R.id.about_copy_assets)
val View.about_beta: TextView get() = findViewById(R.id.about_beta)
