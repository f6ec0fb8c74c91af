package com.app.flowlauncher.Customization

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import com.app.flowlauncher.Utils.UserHandle

// SKELETON
class IconsHandler(private val context: Context) {
    val iconsPacks: Map<String, String> = emptyMap()
    fun getIconWithAShape(packageName: String, shape: Int): Drawable? = null
    fun clearCache() {}
    fun getDrawableIconForPackage(packageName: String, userHandle: UserHandle, componentName: ComponentName): Drawable? = null
}
