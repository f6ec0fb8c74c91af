package com.app.flowlauncher.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.waitFor
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperTest {

    @get:Rule
    val temp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesHelper(app)

    @After
    fun reset() {
        System.clearProperty(FirebaseStorage.BUCKET_PROPERTY)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("images_count" to 3, "min_wall_fetch_interval" to 24 * 60 * 60 * 1000L))
    }

    @Test
    fun helperCopiesTheBucketsWallpapersIntoFiles() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("images_count" to 2, "min_wall_fetch_interval" to 0))
        val bucket = temp.newFolder()
        (1..2).forEach { File(bucket, "wallpapers/$it.jpg").apply { parentFile!!.mkdirs() }.writeText("remote $it") }
        System.setProperty(FirebaseStorage.BUCKET_PROPERTY, bucket.path)

        WallpaperHelper(app).refreshWallCache()
        waitFor { prefs.lastWallFetchedTimeStamp > 0 }
        assertEquals(listOf("remote 1", "remote 2"), (1..2).map { File(app.filesDir, "$it.jpg").readText() })
    }

    @Test
    fun activityFallsBackToBundledWallpapersAndSetsTheOnePicked() {
        val activity = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.wallpaper_recycler)
        fun tile(position: Int) = grid.findViewHolderForAdapterPosition(position)?.itemView
        fun label(position: Int) = tile(position)?.findViewById<TextView>(R.id.label)
        fun marked(position: Int) = label(position)?.let { it.visibility == View.VISIBLE }
        fun confirm() {
            waitFor { activity.supportFragmentManager.fragments.any { it is WallpaperConfBottomSheet } }
            activity.supportFragmentManager.fragments.filterIsInstance<WallpaperConfBottomSheet>().last()
                .requireView().findViewById<View>(R.id.change_wall_button).performClick()
        }
        fun pixel(file: File) = file.inputStream().use(BitmapFactory::decodeStream).getPixel(0, 0)
        fun wallpaper() = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!.getPixel(0, 0)

        waitFor { grid.adapter!!.itemCount == 4 && tile(3) != null && activity.findViewById<View>(R.id.loading).visibility == View.GONE }
        assertEquals(0L, prefs.lastWallFetchedTimeStamp)
        (1..3).forEach { assertArrayEquals(app.assets.open("wallpapers/$it.jpg").readBytes(), File(app.filesDir, "$it.jpg").readBytes()) }
        assertEquals("Choose from gallery", label(0)!!.text)

        tile(2)!!.performClick()
        confirm()
        val second = File(app.filesDir, "2.jpg").path
        assertEquals(second, prefs.backgroundImageFile)
        assertEquals(pixel(File(second)), wallpaper())
        waitFor { marked(2) == true && marked(1) == false }

        tile(0)!!.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val picked = temp.newFile("picked.jpg").apply { writeBytes(app.assets.open("wallpapers/3.jpg").readBytes()) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        confirm()
        val custom = File(app.filesDir, "custom.jpg")
        assertEquals(custom.path, prefs.backgroundImageFile)
        assertEquals(pixel(picked), wallpaper())
        waitFor { grid.adapter!!.itemCount == 5 && marked(4) == true && marked(2) == false }
    }
}
