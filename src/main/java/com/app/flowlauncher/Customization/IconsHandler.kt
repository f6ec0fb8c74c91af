package com.app.flowlauncher.Customization

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Xml
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.Utils.Utils
import org.xmlpull.v1.XmlPullParser

/**
 * App icons as the user chose them: from the selected icon pack when it maps the component, else
 * the app's own, drawn into the chosen shape (SharedPreferencesHelper.iconShape, see SHAPES).
 */
class IconsHandler(private val context: Context) {
    private val packageManager = context.packageManager
    private val sharedPreferencesHelper = SharedPreferencesHelper(context)
    private val cache = HashMap<String, Drawable>()

    private var loadedPack: String? = null
    private var packResources: Resources? = null

    /**
     * The loaded pack's appfilter: "ComponentInfo{package/class}" -> drawable name.
     */
    private val packDrawables = HashMap<String, String>()

    /**
     * Installed icon packs (packages answering a launcher theme intent): package -> label.
     */
    val iconsPacks: Map<String, String>
        get() = THEME_INTENTS.flatMap { packageManager.queryIntentActivities(it, 0) }
            .associate { it.activityInfo.packageName to it.loadLabel(packageManager).toString() }

    fun getIconWithAShape(packageName: String, shape: Int): Drawable? =
        shaped(packageManager.getApplicationIcon(packageName), shape)

    fun clearCache() {
        cache.clear()
    }

    fun getDrawableIconForPackage(packageName: String, userHandle: UserHandle, componentName: ComponentName): Drawable? {
        val pack = sharedPreferencesHelper.selectedIconPack
        val shape = sharedPreferencesHelper.iconShape
        return cache.getOrPut("$pack/$shape/$componentName/${userHandle.realHandle}") {
            val own = context.getSystemService(LauncherApps::class.java)
                .getActivityList(packageName, userHandle.realHandle)
                .firstOrNull { it.componentName == componentName }?.getIcon(0)
            shaped(packIcon(pack, componentName) ?: own ?: packageManager.getApplicationIcon(packageName), shape)
        }
    }

    private fun packIcon(pack: String, componentName: ComponentName): Drawable? {
        if (pack != loadedPack) loadPack(pack)
        val name = packDrawables[componentName.toString()] ?: return null
        val id = packResources?.getIdentifier(name, "drawable", pack) ?: 0
        return if (id == 0) null else packResources?.getDrawable(id, null)
    }

    /**
     * Reads the pack's appfilter, from res/xml or else assets/appfilter.xml.
     */
    private fun loadPack(pack: String) {
        loadedPack = pack
        packDrawables.clear()
        packResources = null
        if (pack == "default") return
        val resources = packageManager.getResourcesForApplication(pack)
        packResources = resources
        val id = resources.getIdentifier("appfilter", "xml", pack)
        val parser = if (id != 0) resources.getXml(id) else
            Xml.newPullParser().apply { setInput(resources.assets.open("appfilter.xml"), null) }
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "item") continue
            val component = parser.getAttributeValue(null, "component")
            val drawable = parser.getAttributeValue(null, "drawable")
            if (component != null && drawable != null) packDrawables[component] = drawable
        }
    }

    /**
     * The icon clipped to a shape: 1 circle, 2 rounded square, 3 teardrop; 0 leaves it unchanged.
     */
    private fun shaped(icon: Drawable, shape: Int): Drawable {
        if (shape == 0) return icon
        val size = Utils.dpToPx(48f, context)
        val radius = if (shape == 2) size / 4f else size / 2f
        val radii = FloatArray(8) { radius }
        if (shape == 3) radii.fill(0f, 4, 6)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.clipPath(Path().apply {
            addRoundRect(0f, 0f, size.toFloat(), size.toFloat(), radii, Path.Direction.CW)
        })
        icon.setBounds(0, 0, size, size)
        icon.draw(canvas)
        return BitmapDrawable(context.resources, bitmap)
    }

    companion object {
        /**
         * Shape names by the number stored as the icon shape.
         */
        val SHAPES = listOf("Original", "Circle", "Rounded", "Teardrop")

        private val THEME_INTENTS = listOf(
            Intent("org.adw.launcher.THEMES"),
            Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME")
        )
    }
}
