/*
 * Opens the about screen and checks its version text, then clicks the privacy row and the e-mail
 * row and reads the activity each one started.
 */
package ui

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.dev.franek.pavol.ceskoslovenskeradia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testsupport.AppRunner
import testsupport.idleUntil

@RunWith(AppRunner::class)
class AboutTest {
    // J19: the about screen shows the app's version; a link row opens it, the e-mail row a chooser.
    @Test fun aboutShowsVersionAndOpensLinks() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The condition never holds, so this only runs the main looper for 200 ms before the views
        // are read.
        idleUntil(200) { false }
        assertEquals("1.0", about.findViewById<TextView>(R.id.about_app_version).text)

        about.findViewById<TextView>(R.id.about_privacy).performClick()
        // nextStartedActivity removes the intent it returns, so the next call sees the e-mail
        // row's chooser.
        val link = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(Uri.parse(about.getString(R.string.about_web_privacy)), link.data)

        about.findViewById<TextView>(R.id.about_email).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).nextStartedActivity.action)
    }
}
