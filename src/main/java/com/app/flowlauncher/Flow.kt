package com.app.flowlauncher

import android.app.Application
import android.content.Context
import com.app.flowlauncher.Customization.IconsHandler
import com.app.flowlauncher.dagger.DaggerAppComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

class Flow : Application(), HasAndroidInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    var iconsHandler: IconsHandler? = null

    override fun onCreate() {
        super.onCreate()
        DaggerAppComponent.factory().create(this).inject(this)
        // The wallpaper count matches the bundled assets/wallpapers fallbacks; fetched wallpapers
        // are refreshed at most once a day.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("images_count" to 3, "min_wall_fetch_interval" to 24 * 60 * 60 * 1000L)
        )
        iconsHandler = IconsHandler(this)
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    companion object {
        fun getApplication(context: Context): Flow = context.applicationContext as Flow
    }
}
