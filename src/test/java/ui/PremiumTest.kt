/*
 * Drives the premium flow through the billing stub. Each test starts unpaid and waits for the
 * store to report FREE. It then sets a purchase and cycles the home activity until the state turns
 * SUBSCRIBED. The home screen (toolbar item, ad container) and the screens opened from it (premium
 * buy button, info banner ad) are checked before and after that switch. A stub server is started
 * for each test instance and the app is pointed at it, and the teardown clears purchases so the
 * next test begins unpaid again.
 */
package ui

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import core.PremiumState
import core.premiumActive
import core.state
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import workers.now

@RunWith(AppRunner::class)
class PremiumTest {
    /**
     * Started when the instance is created, so the server runs before any activity is built;
     * pointApp makes the app use it.
     */
    private val server = StubServer.start().apply { pointApp() }

    @After fun stop() {
        // Purchases live on the BillingClient stub and not on this instance, so without this reset
        // they would carry over into the next test.
        BillingClient.purchases = emptyList()
        server.stop()
    }

    private fun paidSwitchOn() {
        // One purchase with this product id and token is what moves the state from FREE to
        // SUBSCRIBED once the app reads purchases again.
        BillingClient.purchases = listOf(Purchase("pro_version_2", "test-token"))
    }

    // J20: unpaid billing → FREE and the buy button; a purchase attempt stays FREE; paid hides ads and the premium item.
    @Test fun premiumFreeUntilPaid() {
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeController.get()
        assertTrue(idleUntil { now(state.premiumActive) == PremiumState.FREE })
        val toolbar = home.findViewById<Toolbar>(R.id.home_toolbar)
        assertTrue(toolbar.menu.findItem(R.id.home_premium).isVisible)
        // The item's action starts PremiumActivity, and the started intent is taken from the home
        // shadow below.
        toolbar.menu.performIdentifierAction(R.id.home_premium, 0)

        val premium = Robolectric.buildActivity(PremiumActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val buy = premium.findViewById<MaterialButton>(R.id.premium_buy)
        // The click listener is attached only after the screen has set itself up, so a click
        // before that would do nothing.
        assertTrue(idleUntil { buy.hasOnClickListeners() })
        assertEquals(View.VISIBLE, buy.visibility)
        buy.performClick()
        // The condition never holds, so idleUntil spends its full 300 budget, which gives the
        // purchase attempt time to finish and leave the state at FREE.
        idleUntil(300) { false }
        assertEquals(PremiumState.FREE, now(state.premiumActive))
        assertEquals(View.VISIBLE, buy.visibility)

        paidSwitchOn()
        // Cycling the lifecycle gives home a chance to query the stubbed purchases again. The
        // premium screen's button is checked too because it follows the same shared state.
        homeController.pause().stop().start().resume()
        assertTrue(idleUntil { !toolbar.menu.findItem(R.id.home_premium).isVisible })
        assertEquals(PremiumState.SUBSCRIBED, now(state.premiumActive))
        assertEquals(View.GONE, home.findViewById<FrameLayout>(R.id.ad_parent).visibility)
        assertEquals(View.GONE, buy.visibility)
    }

    // J21: the info banner asks for an ad while FREE, and neither asks nor shows once subscribed.
    @Test fun adsRequestedUnlessSubscribed() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(idleUntil { now(state.premiumActive) == PremiumState.FREE })
        // The count is taken only after FREE is settled, so only requests made by the new info
        // screen raise it.
        val before = AdView.requests.size
        val free = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        assertTrue(idleUntil { AdView.requests.size > before })
        assertEquals(View.VISIBLE, free.findViewById<AdView>(R.id.google_ad).visibility)

        paidSwitchOn()
        home.pause().stop().start().resume()
        assertTrue(idleUntil { now(state.premiumActive) == PremiumState.SUBSCRIBED })
        // Any request already on its way can finish before the count is taken, so the final
        // comparison sees only what the subscribed screen does.
        idleUntil(300) { false }
        val requests = AdView.requests.size
        val paid = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        idleUntil(300) { false }
        assertEquals(requests, AdView.requests.size)
        assertEquals(View.GONE, paid.findViewById<AdView>(R.id.google_ad).visibility)
    }
}
