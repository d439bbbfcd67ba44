package testsupport

import android.os.Looper
import android.view.WindowManagerGlobal
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
import java.time.Duration

/**
 * Creates the manifest's content providers before Application.onCreate, as the platform does
 * (Robolectric 4.18.1 has that code path, but nothing turns it on): androidx.startup then initialises
 * WorkManager and Joda's time zones. Robolectric keeps one class loader for many tests, so the singletons that
 * androidx.startup and WorkManager keep are cleared first: each test's App gets its own WorkManager. The windows a
 * test leaves open are closed after it, so their views detach and stop following the shared app state.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        val loader = sandbox.robolectricClassLoader
        for ((name, fields) in singletons) for (field in fields)
            loader.loadClass(name).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass("testsupport.AppRunnerKt").getMethod("closeWindows").invoke(null)
        super.afterTest(method, bootstrappedMethod)
    }
}

fun closeWindows() {
    val windows = WindowManagerGlobal.getInstance()
    windows.viewRootNames.mapNotNull { windows.getRootView(it) }.forEach { windows.removeView(it, true) }
}

private val singletons = mapOf(
    "androidx.startup.AppInitializer" to listOf("sInstance"),
    "androidx.work.impl.WorkManagerImpl" to listOf("sDefaultInstance", "sDelegatedInstance")
)

/** Runs the paused main looper (and lets background threads work) until [done] holds; false on timeout. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return true
        Thread.sleep(5)
    }
    return done()
}
