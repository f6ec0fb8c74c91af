package com.app.flowlauncher.homeScreen

/**
 * Told when WallpaperHelper starts and ends fetching wallpapers.
 */
interface WallpaperHelperListener {
    fun showLoading()
    fun hideLoading()
}
