package com.app.flowlauncher

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The program's start here (not a test of a job): launches the manifest's MAIN/LAUNCHER activity,
 * prints the texts it shows and writes a PNG of its window to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartHome {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Resolved from the manifest's MAIN/LAUNCHER activity. The !! fails if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Lets posted work and layout finish before the texts and the window are read.
        ShadowLooper.idleMainLooper()

        val root = activity.window.decorView
        println("Started ${activityClass.simpleName}; the screen shows:")
        texts(root).forEach { println("  $it") }

        // The home window is transparent over the system wallpaper, which the host has none of: a
        // dark fill stands in for it.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(38, 50, 56))
        root.draw(canvas)
        // The folder comes from the start.output system property, else "target".
        val out = File(System.getProperty("start.output") ?: "target", "home.png")
        // The folder may not exist on a first run.
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality argument has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to ${out.canonicalPath}")
    }

    /**
     * Depth first in child order. A view that is not shown is skipped with all its children, and
     * blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
