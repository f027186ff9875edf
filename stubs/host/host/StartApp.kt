// The host here: starts the app under Robolectric from its launcher activity, with the backend, camera and
// media store stand-ins and the manifest's permissions granted, runs the steps given in -Dapp.clicks
// (comma-separated, in order: a view's text to click, #name to click the view with that id, #name=text to
// type into it, back to press Back), then prints the visible texts of the top screen and saves a PNG of it
// (-Dapp.screenshot, default target/screen.png), or that the app closed. Toasts are printed as they show.
// Run as the README says.
package host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.camera.StandInCamera
import standin.media.StandInMediaStore
import stubs.backend.Backend
import java.io.File
import java.lang.management.ManagementFactory
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /** An open activity, the one that started it and the request code it was started with (-1: no result). */
    private class Screen(val controller: ActivityController<out Activity>, val starter: Screen?, val intent: Intent, val requestCode: Int)

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stack = mutableListOf<Screen>()
    private var toastsShown = 0

    @Test
    fun start() {
        Backend.start()
        StandInCamera.install(app)
        StandInMediaStore.install()
        val asked = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*asked.orEmpty())
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        for (step in System.getProperty("app.clicks", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            val activity = stack.lastOrNull()?.controller?.get() ?: break
            val byId = step.startsWith("#")
            val name = step.removePrefix("#").substringBefore('=')
            val id = if (byId) app.resources.getIdentifier(name, "id", app.packageName) else 0
            val view = roots(activity).firstNotNullOfOrNull { root ->
                find(root) { if (byId) it.id == id else it is TextView && it.text.toString() == step }
            }
            if (step == "back") {
                println("== back")
                @Suppress("DEPRECATION") activity.onBackPressed()
            } else if (view != null && byId && step.contains('=')) {
                println("== type \"${step.substringAfter('=')}\" into #$name")
                (view as TextView).text = step.substringAfter('=')
            } else {
                println(if (view == null) "== no view shows \"$step\"" else "== click \"$step\"")
                // The click goes to the view itself or to the nearest parent that listens for it
                var target = view
                while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
                (target ?: view)?.performClick()
            }
            idle()
            follow()
        }
        val activity = stack.lastOrNull()?.controller?.get() ?: return println("== the app closed")
        println("== screen of ${activity.javaClass.simpleName}:")
        roots(activity).forEach { print(it, "  ") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("app.screenshot", "target/screen.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    /** Opens what the app started, then goes back from what it finished, handing each result to its starter. */
    private fun follow() {
        while (true) {
            val started = shadowOf(stack.last().controller.get()).nextStartedActivityForResult ?: break
            open(started.intent, started.requestCode)
        }
        for (screen in stack.filter { it.controller.get().isFinishing }) {
            val top = screen === stack.last()
            stack.remove(screen)
            screen.controller.close()
            val result = shadowOf(screen.controller.get())
            if (screen.requestCode >= 0 && screen.starter in stack) {
                shadowOf(screen.starter!!.controller.get()).receiveResult(screen.intent, result.resultCode, result.resultIntent)
            }
            if (top) stack.lastOrNull()?.controller?.resume()
            idle()
        }
    }

    private fun open(intent: Intent, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component?.className ?: return println("== no activity here for $intent")) as Class<Activity>
        val starter = stack.lastOrNull()
        starter?.controller?.pause()
        stack.add(Screen(Robolectric.buildActivity(type, intent).setup(), starter, intent, requestCode))
        idle()
        follow()
    }

    /**
     * Runs 4 s of app time, then waits until the app's other threads (camera, backend) are quiet: no more
     * than 5 ms of work between them in each of 4 checks in a row, 50 ms apart (30 s at the most).
     */
    private fun idle() {
        repeat(8) {
            Thread.sleep(50)
            looper(500)
        }
        val threads = ManagementFactory.getThreadMXBean()
        fun work() = Thread.getAllStackTraces().keys.filter { it != Thread.currentThread() }.sumOf { threads.getThreadCpuTime(it.id).coerceAtLeast(0) }
        var quiet = 0
        val end = System.currentTimeMillis() + 30000
        while (quiet < 4 && System.currentTimeMillis() < end) {
            val before = work()
            Thread.sleep(50)
            looper(0)
            quiet = if (work() - before <= 5_000_000) quiet + 1 else 0
        }
    }

    /** Runs what the app posted to the main thread, with [ms] more of app time, and prints the toasts it showed. */
    private fun looper(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val toasts = shadowOf(app).shownToasts
        for (toast in toasts.drop(toastsShown)) println("== toast \"${ReflectionHelpers.getField<CharSequence>(Shadow.extract(toast), "text")}\"")
        toastsShown = toasts.size
    }

    private fun roots(activity: Activity): List<View> {
        val popup = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.rootView
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        return listOfNotNull(popup, dialog, activity.window.decorView)
    }

    private fun find(view: View, matches: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (matches(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), matches)?.let { return it }
        return null
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }
}
