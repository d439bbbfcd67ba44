/*
 * Wires up the home screen each time its view is attached: the toolbar menu, bottom navigation,
 * pager-driven visibility of the filter, player, error and search controls, cover and metadata,
 * network state, and premium-dependent ads. Most stream bindings go through bindUntilDetached, so
 * they are tied to the view's attachment. Two Ref holders, for a billing client and a bottom
 * sheet, are created per call and shared with the lifecycle observers and the network binding. The
 * three lifecycle observers are added to the hosting activity's lifecycle, not to the view.
 */
package ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.billingclient.api.BillingClient
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import core.DefaultTab
import core.Genre
import core.GenreId
import core.PlayerState
import core.PremiumState
import core.albumCover
import core.genreFilter
import core.metaData
import core.netState
import core.playerState
import core.premiumActive
import core.radios
import core.rx
import core.state

import extensions.Attached
import extensions.NetworkData
import extensions.NoSwipePager
import extensions.activity
import extensions.beVisibleIf
import extensions.colorAttr
import extensions.inflate
import extensions.latest
import extensions.pageChanges

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import support.registerCallReceiver
import support.hasPermissionPhoneState
import support.showHuaweiWarning
import support.showRatingBottomSheet

import ui.home.loadRecords
import ui.home.showFilterBottomSheet

import workers.enqueueRemindWorker

import zoom.map

class HomeViewSetup(private val homeView: View) : (Attached) -> Unit {
    override fun invoke(attached: Attached) {
        // Reads the colour from a theme attribute, so the status bar follows the active theme.
        homeView.activity.window.statusBarColor =
            homeView.colorAttr(R.attr._statusBarScrim)

        // Shared with the lifecycle observers and the network binding below
        val billingClient = Ref.ObjectRef<BillingClient?>()
        val bottomSheet = Ref.ObjectRef<BottomSheetDialog?>()

        homeView.showHuaweiWarning()
        homeView.showRatingBottomSheet()
        homeView.context.enqueueRemindWorker()
        // The call receiver is registered only when both the phone-state permission and the
        // stop-on-call setting hold; otherwise calls are not watched from here.
        if (homeView.context.hasPermissionPhoneState() && homeView.settingStopOnCall) {
            homeView.activity.registerCallReceiver()
        }

        homeView.findViewById<Toolbar>(R.id.home_toolbar).apply {
            // Clearing first stops a repeated setup on the same toolbar from inflating the menu
            // items twice.
            menu.clear()
            inflateMenu(R.menu.menu_home)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.home_about -> homeView.startAboutActivity()
                    R.id.home_search -> homeView.startSearchActivity()
                    R.id.home_settings -> homeView.startSettingsActivity()
                    R.id.home_premium -> homeView.startPremiumActivity()
                }
                // Returning true marks every item as handled, including ids not matched above.
                true
            }
        }

        // Each item's placeholder keeps its own colour; the label shows which one is selected
        homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation).itemIconTintList = null

        // Only the favourites tab is acted on: the navigation selection and the pager are moved
        // together to page 1, and other tab values change nothing.
        attached.bindUntilDetached(changeTab) { tab ->
            if (tab == DefaultTab.FAVORITES) {
                homeView.findViewById<BottomNavigationView>(R.id.home_bottom_navigation)
                    .selectedItemId = R.id.bottom_navigation_favorite
                homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem = 1
            }
        }

        // Radio list updates are rendered by radiosBinding for as long as the view stays attached.
        attached.bindUntilDetached(state.radios.rx, radiosBinding(homeView))
        // startWith(0) gives latest a page value before any page change, so the combined tuple can
        // emit at once. distinctUntilChanged drops repeats of an identical tuple.
        attached.bindUntilDetached(
            latest(
                state.playerState.rx,
                state.genreFilter.map(HomeGenresMapper).rx,
                state.radios.rx,
                homeView.findViewById<NoSwipePager>(R.id.home_pager)
                    .pageChanges()
                    .startWith(0)
            ).distinctUntilChanged()
        ) { (playerState, genreFilter, radios, page) ->
            homeView.findViewById<FrameLayout>(R.id.home_filter_parent).beVisibleIf(
                page != 2 && genreFilter.isNotEmpty()
            )
            // The filter button is offered only while no genre filter is set
            if (page == 2 || genreFilter.isNotEmpty()) {
                homeView.findViewById<FloatingActionButton>(R.id.home_fab_filter).hide()
            } else {
                homeView.findViewById<FloatingActionButton>(R.id.home_fab_filter).show()
            }
            // Only paused, loading or playing states show the player, and only below page 2; this
            // check reads the pager's current item directly, not the emitted page.
            homeView.findViewById<FrameLayout>(R.id.home_player_parent).beVisibleIf(
                (playerState is PlayerState.Paused || playerState is PlayerState.Loading || playerState is PlayerState.Playing) &&
                        homeView.findViewById<NoSwipePager>(R.id.home_pager).currentItem < 2
            )

            // Page 2 holds the records, so they are reloaded on every emission while it is open,
            // including emissions caused by player, filter or radio changes.
            if (page == 2) {
                homeView.loadRecords()
            }

            // The ?. skips this when the menu has no search item.
            homeView.findViewById<Toolbar>(R.id.home_toolbar)
                .menu.findItem(R.id.home_search)?.isVisible = page != 2
            // The error panel appears only for a failed radio load, and never on page 2.
            homeView.findViewById<FrameLayout>(R.id.home_error_parent).beVisibleIf(
                radios is NetworkData.Failure && page != 2
            )

            // Chips are rebuilt on every emission, so the old ones must be removed first or they
            // would pile up.
            homeView.findViewById<LinearLayout>(R.id.home_selected_filter_parent).removeAllViews()
            // More than four genres collapse into the first three plus a "+N" chip
            val filtered = if (genreFilter.size > 4) {
                // For six genres this gives three chips plus one labelled " +3", while exactly
                // four genres are all shown; the extra chip's GenreId is never read, since the
                // loop only uses the name.
                genreFilter.take(3) + Genre(GenreId(""), " +${genreFilter.size - 3}")
            } else {
                genreFilter
            }
            filtered.forEach {
                homeView.findViewById<LinearLayout>(R.id.home_selected_filter_parent).addView(
                    homeView.inflate(R.layout.genre_item).apply {
                        findViewById<TextView>(R.id.genre_button).text = it.name
                    }
                )
            }
        }

        // Unlike the other bindings this uses bind with the view paired to the stream; changes to
        // player state, album cover or metadata reach coverAndMetaBinding.
        attached.bind(
            homeView to latest(
                state.playerState.rx,
                state.albumCover.rx,
                state.metaData.rx
            ).distinctUntilChanged(), coverAndMetaBinding(homeView)
        )

        // Network state must hold for three seconds before it is passed on, so brief flaps never
        // reach networkStateBinding, which also gets the shared bottomSheet holder.
        attached.bindUntilDetached(
            state.netState.rx.debounce(3, TimeUnit.SECONDS).distinctUntilChanged(),
            networkStateBinding(homeView, bottomSheet)
        )

        // Tapping the clear area hands control to ClearFilterClickListener.
        homeView.findViewById<FrameLayout>(R.id.home_filter_clear_parent)
            .setOnClickListener(ClearFilterClickListener())

        // The selected-filter strip and the filter button below both open the same filter sheet.
        homeView.findViewById<FrameLayout>(R.id.home_filter_parent).apply {
            setOnClickListener {
                homeView.showFilterBottomSheet()
            }
        }

        homeView.findViewById<FloatingActionButton>(R.id.home_fab_filter).apply {
            setOnClickListener {
                homeView.showFilterBottomSheet()
            }
        }

        // The start and stop observers share one billingClient holder, so a client stored by one
        // is visible to the other.
        homeView.activity.lifecycle.addObserver(onStartObserver(homeView, billingClient))
        homeView.activity.lifecycle.addObserver(onStopObserver(billingClient))

        // Only a SUBSCRIBED state hides the premium menu item and both ad views; every other state
        // shows them.
        homeView to attached.bindUntilDetached(state.premiumActive) {
            val active = it == PremiumState.SUBSCRIBED
            homeView.findViewById<Toolbar>(R.id.home_toolbar).apply {
                menu.findItem(R.id.home_premium)?.isVisible = !active
            }
            homeView.findViewById<FrameLayout>(R.id.ad_parent).beVisibleIf(!active)
            homeView.findViewById<AdView>(R.id.google_ad).beVisibleIf(!active)
        }
        // The create observer is registered last, after all bindings and listeners are in place.
        homeView.activity.lifecycle.addObserver(onCreateObserver(homeView))
    }
}
