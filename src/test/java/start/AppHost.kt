/*
 * Launches the app for a person to look at rather than to assert on, using a separate site process
 * in place of the Site rule. start picks a free port, starts the site process, and points the
 * app's API property at it before any activity exists. It then launches the first activity and
 * keeps launching each activity the last one started, until none is left. Finally it prints the
 * visible texts of that last screen and any dialog shown on the first one, and draws the screen to
 * a PNG. launch runs each activity's looper for a fixed time so that network replies can arrive.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/**
 * Starts the app with Robolectric as its host (not a test; run by the README's start command):
 * the site's stand-in from stubs/ on a free port, then the activity that the manifest gives for
 * the launcher intent or for the link in -Dlink, and each activity that it starts. Prints the
 * texts on the screen and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun start() {
        // Port 0 makes the OS pick a free port; the socket is closed at once so the site process
        // can bind it.
        val port = ServerSocket(0).use { it.localPort }
        val site = ProcessBuilder("java", "stubs/SiteServer.java", port.toString())
            .redirectErrorStream(true).redirectOutput(File("target/site.log")).start()
        try {
            waitForSite(port)
            // Set before the first activity is built, so the app's requests go to this site.
            System.setProperty("djarcade.api", "http://127.0.0.1:$port")
            val app = RuntimeEnvironment.getApplication()
            val link = System.getProperty("link")
            // Without -Dlink this uses the manifest's launcher activity; with it, a browsable VIEW
            // intent for the link.
            val intent = if (link.isNullOrBlank()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                else Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            val first = launch(intent)
            var activity = first
            // Follows the chain: each activity's next started intent is launched in turn, and the
            // loop breaks when one starts nothing, leaving activity as the last screen.
            while (true) activity = launch(shadowOf(activity).nextStartedActivity ?: break)
            val root = activity.window.decorView
            println("Screen of ${activity.javaClass.simpleName}:")
            texts(root).forEach { println("  $it") }
            // A dialog is printed only when no other activity followed the first, since otherwise
            // it belongs to a screen no longer in front.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && activity === first }?.let { dialog ->
                println("Dialog:")
                texts(dialog.window!!.decorView).forEach { println("  $it") }
            }
            // Uses the laid-out size of the decor view; NATIVE graphics mode makes draw produce
            // real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/screen.png")
        } finally {
            // The site process is stopped even when launching or drawing throws.
            site.destroy()
        }
    }

    private fun launch(intent: Intent): Activity {
        // The manifest decides the activity class for the intent; the !! assumes something
        // resolves.
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // 150 rounds of a 10 ms sleep and a 16 ms looper step give about 1.5 s of wall time for
        // replies and about 2.4 s of looper time for posted work.
        repeat(150) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        return activity
    }

    private fun waitForSite(port: Int) {
        // Up to 100 tries 100 ms apart, about ten seconds; if the port never opens, it returns
        // without error and the launch goes ahead.
        repeat(100) {
            try {
                java.net.Socket("127.0.0.1", port).close()
                return
            } catch (_: Exception) {
                Thread.sleep(100)
            }
        }
    }

    /**
     * Depth-first in child order; hidden views are skipped with their whole subtree, and blank
     * texts are left out.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
