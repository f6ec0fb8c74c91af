// Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in a method signature, so under
// sdk=35 WallpaperManager cannot initialise without it; an empty class lets the shadow load.
package android.app.wallpaper

/**
 * Left empty, because only the class's presence on the classpath is needed.
 */
class WallpaperDescription
