// The host here: starts the app under Robolectric from its launcher activity, with the backend stand-in,
// clicks the texts given in -Dapp.clicks (comma-separated, in order), then prints the visible texts of the
// screen and saves a PNG of it (-Dapp.screenshot, default target/screen.png). Run as the README says.
package host

import android.app.Activity
import android.app.Dialog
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        Backend.start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = open(launch)
        for (text in System.getProperty("app.clicks", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            val view = roots(activity).firstNotNullOfOrNull { find(it, text) }
            println(if (view == null) "== no view shows \"$text\"" else "== click \"$text\"")
            // The click goes to the view itself or to the nearest parent that listens for it
            var target = view
            while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
            (target ?: view)?.performClick()
            idle()
            activity = shadowOf(activity).nextStartedActivity?.let { open(it) } ?: activity
        }
        println("== screen of ${activity.javaClass.simpleName}:")
        roots(activity).forEach { print(it, "  ") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("app.screenshot", "target/screen.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun open(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    // The backend answers on its own threads: give them time, and run what the app posted meanwhile.
    private fun idle() {
        repeat(8) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    private fun roots(activity: Activity): List<View> {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        val top = if (dialog != null && dialog.isShowing) listOf(dialog.window!!.decorView) else emptyList()
        return top + activity.window.decorView
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }
}
