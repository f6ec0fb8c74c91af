package com.app.flowlauncher.wallpaper

import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.homeScreen.WallpaperHelperListener

// SKELETON
class WallpaperActivity : BaseActivity(), WallpaperHelperListener {
    fun changeWallpaper() {}
    override fun showLoading() {}
    override fun hideLoading() {}
}
