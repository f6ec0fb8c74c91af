package com.app.flowlauncher.Customization

import android.os.Bundle
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.allApps.AllAppsProvider
import com.app.flowlauncher.databinding.ActivityCustomizationBinding
import com.app.flowlauncher.homeScreen.HomeEventWellBeingWidgetTypes
import javax.inject.Inject

/**
 * Icon pack, icon shape, home nav icons, home widget style and double tap; each choice is saved
 * at once and read where it shows.
 */
class CustomizationActivity : BaseActivity() {

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    private lateinit var binding: ActivityCustomizationBinding
    private lateinit var shapeAdapter: IconShapeAdapter
    private lateinit var navIconAdapter: HomeNavIconAdapter
    private lateinit var widgetAdapter: HomeCalWellBeingWidgetAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomizationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.iconPackRow.setOnClickListener {
            IconPackListingDialog().show(supportFragmentManager, "icon_packs")
        }
        binding.doubleTapRow.setOnClickListener {
            DoubleTapDialog().show(supportFragmentManager, "double_tap")
        }

        // A shape's position is the number IconsHandler draws it by.
        val shapes = IconsHandler.SHAPES.zip(SHAPE_IMAGES) { name, image -> IconShapeModel(name, image, image) }
        shapeAdapter = IconShapeAdapter(shapes, sharedPreferencesHelper.iconShape) { shape ->
            sharedPreferencesHelper.iconShape = shape
            shapeAdapter.notifyDataSetChanged()
            AllAppsProvider(packageManager, this).refreshIconsCache()
        }
        binding.iconShapeRecycler.adapter = shapeAdapter

        navIconAdapter = HomeNavIconAdapter(NAV_ICONS, NAV_ICON_BGS, sharedPreferencesHelper.navIconSelected) {
            sharedPreferencesHelper.navIconSelected = it
            navIconAdapter.notifyDataSetChanged()
        }
        binding.navIconRecycler.adapter = navIconAdapter

        val widgetTypes = HomeEventWellBeingWidgetTypes.values().toList()
        val selectedWidget = widgetTypes.indexOfFirst { it.name == sharedPreferencesHelper.homeWidgetType }
        widgetAdapter = HomeCalWellBeingWidgetAdapter(widgetTypes, selectedWidget.coerceAtLeast(0)) {
            sharedPreferencesHelper.homeWidgetType = it
            widgetAdapter.notifyDataSetChanged()
        }
        binding.homeWidgetRecycler.adapter = widgetAdapter
    }

    companion object {
        private val SHAPE_IMAGES = listOf(
            R.drawable.shape_original, R.drawable.shape_circle, R.drawable.shape_rounded, R.drawable.shape_teardrop
        )

        /**
         * The home page's nav icon sets: phone, all apps, camera.
         */
        val NAV_ICONS = mapOf(
            0 to Triple(R.drawable.nav_phone_1, R.drawable.nav_apps_1, R.drawable.nav_camera_1),
            1 to Triple(R.drawable.nav_phone_2, R.drawable.nav_apps_2, R.drawable.nav_camera_2)
        )
        val NAV_ICON_BGS = mapOf(0 to Pair(R.drawable.nav_bg_1, "Round"), 1 to Pair(R.drawable.nav_bg_2, "Mixed"))
    }
}
