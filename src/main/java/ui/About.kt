/*
 * Builds the About screen's behaviour on an already inflated layout. Once the view is attached, it
 * ties the collapsing app bar to a fading shadow, shows the installed version name and attaches
 * click handlers that open web pages, the Facebook page or an email chooser. appVersion and
 * sendEmail are private helpers used only by aboutView. startAboutActivity launches AboutActivity,
 * which inflates the layout and calls aboutView.
 */
package ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.appbar.AppBarLayout
import extensions.finish
import extensions.activity
import extensions.openLink
import extensions.openUrl
import extensions.string
import extensions.whenAttached
import kotlinx.android.synthetic.main.about.view.*
import kotlin.math.abs

private const val ABOUT_EMAIL = "developer@mail.example"
private const val ABOUT_FACEBOOK = "https://www.facebook.com/exampledeveloper"

fun View.aboutView(savedInstanceState: Bundle?) {
    whenAttached {
        // Fade the toolbar shadow out as the app bar collapses
        about_appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val rate = abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
            about_shadow.alpha = 1 - rate
        })
        about_home_up.setOnClickListener { finish() }

        about_app_version.text = appVersion()
        about_web.setOnClickListener { openUrl(string(R.string.about_web_link)) }
        about_email.setOnClickListener { sendEmail("", string(R.string.app_name)) }
        about_facebook.setOnClickListener { openUrl(ABOUT_FACEBOOK) }
        about_privacy.setOnClickListener { openLink(string(R.string.about_web_privacy)) }
        about_user_licence.setOnClickListener { openLink(string(R.string.about_web_licences)) }
        about_terms_and_conditions.setOnClickListener { openLink(string(R.string.about_web_term)) }
        about_copy_third_party.setOnClickListener { openLink(string(R.string.about_web_third)) }
        about_copy_assets.setOnClickListener { openLink(string(R.string.about_web_assets)) }
        about_beta.setOnClickListener { openLink(string(R.string.about_web_testing)) }
    }
}

/**
 * Falls back to the unknown-version string both when versionName is null or empty and when the
 * package lookup throws.
 */
private fun View.appVersion(): String {
    return try {
        var version = context.packageManager.getPackageInfo(context.packageName, 0).versionName

        if (version.isNullOrEmpty())
            version = string(R.string.about_app_unknown_version)

        version
    } catch (e: Exception) {
        string(R.string.about_app_unknown_version)
    }
}

/**
 * Builds an ACTION_SEND addressed only to ABOUT_EMAIL and shows it in a chooser titled with the
 * app name; aboutView calls it with an empty body and the app name as subject.
 */
private fun View.sendEmail(text: String, subject: String) {
    val emailIntent = Intent(Intent.ACTION_SEND)
    emailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    emailIntent.type = "vnd.android.cursor.item/email"
    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(ABOUT_EMAIL))
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    emailIntent.putExtra(Intent.EXTRA_TEXT, text)
    activity.startActivity(Intent.createChooser(emailIntent, string(R.string.app_name)))
}

fun View.startAboutActivity() =
        context.startActivity(Intent(context, AboutActivity::class.java))
