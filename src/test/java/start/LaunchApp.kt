package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import testsupport.AppRunner
import testsupport.idleUntil
import java.io.File

/**
 * The app's start, as its host would do it: the stand-in server runs and the app points at it, the launcher intent
 * opens the launcher activity (core.App is the Application), the app runs for launch.seconds, then what the screen
 * shows is printed and a screenshot written to launch.png. Not a test (surefire's pattern skips it):
 * mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.seconds=8] [-Dlaunch.png=target/launch.png]
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun start() {
        StubServer.start().pointApp()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        val root = activity.window.decorView
        val frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        val millis = (System.getProperty("launch.seconds") ?: "8").toLong() * 1000
        val end = System.currentTimeMillis() + millis
        // Robolectric draws nothing by itself: drawing each round lets images fade in.
        idleUntil(millis + 1000) { root.draw(Canvas(frame)); System.currentTimeMillis() > end }
        println("Screen of ${activity.javaClass.name}:")
        texts(root).forEach { println("  $it") }
        val png = File(System.getProperty("launch.png") ?: "target/launch.png")
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
