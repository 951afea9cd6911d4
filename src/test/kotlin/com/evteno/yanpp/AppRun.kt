/*
 * Robolectric harness that runs the app once instead of asserting anything. It starts the server
 * from Backend.use() and finds the launcher activity through the package manager. It creates that
 * activity with setup and runs the main looper for about three seconds. It then prints the visible
 * texts of the showing dialog, or else of the activity window, and draws that view to a PNG.
 */
package com.evteno.yanpp

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the program: the backend stand-in on 127.0.0.1, then the app from the launcher activity its
 * manifest declares, on the phone Robolectric plays; prints what the screen shows, saves a screenshot
 * to target/screen.png and ends. Not part of the test run: `mvn -B test -Dtest=AppRun`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    @Test
    fun run() {
        val server = Backend.use()
        println("backend stand-in on ${server.url}")
        val app = ApplicationProvider.getApplicationContext<Application>()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws if the manifest declares no launcher activity. If several match, the
        // first one is used.
        val component = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        println("launching ${component.name}")
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its first screen exists before the loop below.
        val activity = Robolectric.buildActivity(Class.forName(component.name).asSubclass(android.app.Activity::class.java),
            launcher).setup().get()
        // 30 rounds of 100 ms of simulated main-looper time, about 3 s in all, let posted and
        // delayed work run. The short real sleep gives background threads time to post their
        // results back.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Only a dialog that is still showing counts. A dismissed dialog falls back to the
        // activity window.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val screen = dialog?.window?.decorView ?: activity.window.decorView
        println("screen of ${activity.javaClass.simpleName}" + if (dialog != null) ", with a dialog:" else ":")
        printTexts(screen)
        // coerceAtLeast(1) keeps createBitmap from throwing on a view with width or height 0.
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and writing fails if the target folder is
        // missing there.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot saved to target/screen.png")
        server.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE is skipped along with all its children. Blank texts print
        // nothing either.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
