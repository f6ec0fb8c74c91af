/*
 * Keeps numbered wallpapers cached in the app's files directory. It downloads them from Firebase
 * Storage when a refresh is due and fills any still-missing numbers from bundled assets.
 * refreshWallCache decides whether to refresh through shouldRefreshWallpaperCache, then starts all
 * downloads together on an IO scope; on success it records the fetch time and calls
 * retrieveImageFilesFromCache. The image count and minimum interval are read from Remote Config on
 * each call, and clearContext cancels the scope and drops the context and listener.
 */
package com.app.flowlauncher.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.homeScreen.WallpaperHelperListener
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WallpaperHelper() {

    private val job   = SupervisorJob()

    private val ioScope: CoroutineScope by lazy {
        CoroutineScope(job + Dispatchers.IO)
    }

    var context: Context? = null
    var listener: WallpaperHelperListener? = null

    /**
     * The listener is set only when the context is a WallpaperActivity; any other context gets no
     * loading callbacks.
     */
    constructor(context: Context) : this() {
        this.context = context
        if (context is WallpaperActivity)
            listener = context
    }

    /**
     * Reads images_count as text. Empty, zero, negative or non-numeric values all give 0, the last
     * case through the caught exception.
     */
    private fun checkForImagesCount(): Int {
        var count = 0
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val imgCount = mFirebaseRemoteConfig.getString("images_count")
            if (!imgCount.isNullOrEmpty() && imgCount.toInt() > 0) {
               count = imgCount.toInt()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return count
    }

    /**
     * An empty or negative value gives 0, which makes every check due. A non-numeric value lands
     * in the catch and gives one day, 86,400,000 ms.
     */
    private fun getMinimumFetchIntervalForWallpapers(): Long {
        var fetchInterval: Long = 0L
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val fetchIntervalFromFirebase = mFirebaseRemoteConfig.getString("min_wall_fetch_interval")
            if (!TextUtils.isEmpty(fetchIntervalFromFirebase) && fetchIntervalFromFirebase.toLong() >= 0) {
                fetchInterval = fetchIntervalFromFirebase.toLong()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            fetchInterval = 1000 * 60 * 60 * 24
        }
        return fetchInterval
    }

    internal fun refreshWallCache() {
        val shouldFetchWallpaper = shouldRefreshWallpaperCache()
        if (shouldFetchWallpaper) {
            ioScope.launch {
            listener?.showLoading()
            val imageCount = checkForImagesCount()
            if (imageCount>0) {
                try {
                    val storageRef = FirebaseStorage.getInstance().reference
                    // Starts one download per number. Index 0 fetches wallpapers/1.jpg into
                    // filesDir/1.jpg, so the local names match the ones
                    // shouldRefreshWallpaperCache checks.
                    val mTasks = MutableList(imageCount) {
                        val fileRef = storageRef.child("wallpapers/"+ (it+1) +".jpg")
                        val localFile = File(context?.filesDir,fileRef.name)
                        fileRef.getFile(localFile)
                    }
                    val allTasks = Tasks.whenAll(mTasks)
                    // Runs only when every download succeeds. Any single failure goes to the
                    // failure listener and leaves the stored timestamp unchanged.
                    allTasks.addOnSuccessListener {
                        context?.let { context  -> SharedPreferencesHelper(context).lastWallFetchedTimeStamp = System.currentTimeMillis() }
                        listener?.hideLoading()
                        retrieveImageFilesFromCache()
                    }

                    allTasks.addOnFailureListener {
                        listener?.hideLoading()
                    }

                } catch (e: Exception) {
                    listener?.hideLoading()
                }
            }
            }
        }
    }

    /**
     * A refresh is due when any of 1.jpg to N.jpg is missing, or when the interval has passed
     * since the stored fetch time. Example: with an interval of 3,600,000 and a last fetch
     * 4,000,000 ms ago, this returns true even with all files present. With a null context the
     * timestamp counts as 0.
     */
    private fun shouldRefreshWallpaperCache(): Boolean {
        val imageCount = checkForImagesCount()
        val fetchInterval = getMinimumFetchIntervalForWallpapers()
        var isUpdatedNeededForAnyWallpaper = false
        for (idx in 1..imageCount) {
            val file = File("${context?.filesDir}/$idx.jpg")
            if (!file.exists()) {
                isUpdatedNeededForAnyWallpaper = true
                break
            }
        }

        val lastFetchedTimeStamp = context?.let { SharedPreferencesHelper(it).lastWallFetchedTimeStamp } ?: 0L
        val timeElapsed = System.currentTimeMillis() - lastFetchedTimeStamp
        return isUpdatedNeededForAnyWallpaper || timeElapsed >= fetchInterval
    }

    /**
     * Once cancelled, the scope starts no new coroutine bodies, so later refresh or retrieve calls
     * on this instance do nothing.
     */
    fun clearContext() {
        ioScope.cancel()
        listener = null
        context = null
    }

    fun getSelectedWallpaper(): String {
        return context?.let { SharedPreferencesHelper(it).backgroundImageFile } ?: ""
    }

    /**
     * Copies the bundled asset for each missing number from 1 up to the configured count. Files
     * that already exist, including fresh downloads, are left as they are.
     */
    fun retrieveImageFilesFromCache() {
        val maxCount = checkForImagesCount()
        ioScope.launch(Dispatchers.IO) {
            (0 until maxCount).forEach { idx ->
                val count = idx+1
                val path =  File(context?.filesDir,"${count}.jpg")
                if (!path.exists()) {
                    try {
                        path.writeBytes(context?.assets?.open("wallpapers/"+ count+".jpg")?.use { it.readBytes() }!!)
                    } catch (e: IOException) {
                        // No bundled wallpaper with this number: the gap stays.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
    }

    /**
     * Replaces custom.jpg with the bitmap as a JPEG at quality 100 and returns its path, or null
     * if writing fails.
     */
    fun saveImage(finalBitmap: Bitmap): String? {
        val file = File(context?.filesDir,"custom.jpg")

        if (file.exists()) file.delete()
        try {
            FileOutputStream(file).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return file.toString()
    }

}
