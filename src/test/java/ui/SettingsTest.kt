/*
 * Exercises the settings screen by clicking switches and radios on a freshly built
 * SettingsActivity. A second screen built afterwards reads back the stored values. Player state
 * comes from the shared store through send and now. The phone permission flow goes through
 * Robolectric's shadow of the activity. The automatic theme is driven by fixing the Joda-Time
 * clock. Screens are built through open, which idles briefly after setup so pending work settles
 * before views are read.
 */
package ui

import android.Manifest
import android.util.TypedValue
import android.widget.RadioButton
import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.switchmaterial.SwitchMaterial
import core.PlayerPlaying
import core.PlayerState
import core.Station
import core.StationId
import core.StationType
import core.playerState
import core.send
import core.state
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppRunner
import testsupport.idleUntil
import theme.Theme
import theme.ThemeStyle
import theme.actualTheme
import theme.saveTheme
import workers.now

@RunWith(AppRunner::class)
class SettingsTest {
    /**
     * The condition is never met, so idleUntil simply runs its 200 budget.
     */
    private fun idle() = idleUntil(200) { false }
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().also { idle() }

    /**
     * autoThemeByHour fixes the Joda clock, and putting it back on system time after each test
     * keeps the other tests on real time.
     */
    @After fun clock() = DateTimeUtils.setCurrentMillisSystem()

    // J17: a switch survives a restart; the HQ switch stops the playing station.
    @Test fun settingPersistsAndHqStopsStation() {
        val station = Station(StationId("s1"), "Radio One", "", "", "", "cz", true, emptyList(), StationType.NORMAL, emptyList())
        // A station must be playing so that the HQ switch has something to stop.
        send(PlayerPlaying(station))
        idleUntil { now(state.playerState) is PlayerState.Playing }
        val settings = open().get()
        settings.findViewById<SwitchMaterial>(R.id.settings_auto_play).performClick()
        // Each switch is clicked once. The screen opened below is a separate activity with fresh
        // views, so it reads the stored values.
        settings.findViewById<SwitchMaterial>(R.id.settings_hq).performClick()

        // The Stopped state keeps the station that was playing, so the test checks that station
        // and not just the state type.
        assertTrue(idleUntil { (now(state.playerState) as? PlayerState.Stopped)?.station == station })
        val again = open().get()
        assertTrue(again.findViewById<SwitchMaterial>(R.id.settings_auto_play).isChecked)
        assertFalse(again.findViewById<SwitchMaterial>(R.id.settings_hq).isChecked)
    }

    // J17: a refused phone permission turns stop-on-call off again and shows the alert.
    @Test fun refusedPhonePermissionTurnsStopOnCallOff() {
        val settings = open().get()
        val stopOnCall = settings.findViewById<SwitchMaterial>(R.id.settings_stop_on_call)
        stopOnCall.performClick()
        idle()
        // Clicking the switch first asks for the permission. The shadow records that request, and
        // its request code is fed back below.
        val request = shadowOf(settings).lastRequestedPermission
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions.single())
        // Denying the permission in the shadow application too keeps later permission checks in
        // step with the refused result.
        shadowOf(settings.application).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        // -1 is PackageManager.PERMISSION_DENIED, given for the one permission that was requested.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))

        // The switch must flip back and an alert dialog must be showing, both on the same screen.
        assertTrue(idleUntil { !stopOnCall.isChecked && ShadowDialog.getLatestDialog()?.isShowing == true })
        assertFalse(open().get().findViewById<SwitchMaterial>(R.id.settings_stop_on_call).isChecked)
    }

    // J18: a theme radio saves the choice and recreates the screen with that theme's themeName.
    @Test fun themeRadioRecreatesWithTheme() {
        val controller = open()
        val first = controller.get()
        first.findViewById<RadioButton>(R.id.settings_theme_dark).performClick()

        // Choosing a theme recreates the activity, so the controller then holds a new instance,
        // which the identity comparison detects.
        assertTrue(idleUntil { controller.get() !== first })
        // themeName is resolved from the new instance's theme, so it shows which theme the
        // recreated screen uses.
        val name = TypedValue().also { controller.get().theme.resolveAttribute(R.attr.themeName, it, true) }
        assertEquals("DarkAppTheme", name.string)
        assertTrue(controller.get().findViewById<RadioButton>(R.id.settings_theme_dark).isChecked)
    }

    // J18: AUTO picks the theme by the hour (hour 0 falls to light).
    @Test fun autoThemeByHour() {
        val app = open().get().application
        app.saveTheme(ThemeStyle.AUTO)
        // Fixes today's date at the given hour, then reads the theme the app would pick now; for
        // example, hour 3 gives AMOLED_THEME.
        val at = { hour: Int -> DateTimeUtils.setCurrentMillisFixed(DateTime.now().withTime(hour, 0, 0, 0).millis); app.actualTheme }
        // Only these four hours are sampled, so the hours at which the theme changes are not
        // checked.
        assertEquals(listOf(Theme.LITE_THEME, Theme.AMOLED_THEME, Theme.LITE_THEME, Theme.DARK_THEME), listOf(0, 3, 12, 21).map(at))
    }
}
