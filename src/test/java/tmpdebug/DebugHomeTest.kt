package tmpdebug

import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import ui.HomeActivity
import core.radios
import core.state
import workers.now

@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DebugHomeTest {
    fun dump(v: View, d: Int = 0) {
        val id = try { if (v.id > 0) v.resources.getResourceEntryName(v.id) else "" } catch (e: Exception) { "" }
        println("  ".repeat(d) + v.javaClass.simpleName + " " + id + " vis=" + v.visibility + " " + v.width + "x" + v.height + " @" + v.left + "," + v.top)
        if (v is ViewGroup && d < 9) (0 until v.childCount).forEach { dump(v.getChildAt(it), d + 1) }
    }
    @Test fun dumpHome() {
        val s = StubServer.start(); s.pointApp()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleUntil(4000) { false }
        println("radios=" + now(state.radios).javaClass.simpleName)
        dump(home.window.decorView)
    }
}
