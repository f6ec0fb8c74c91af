/*
 * Installs five launchable apps in the main profile through Robolectric's package manager shadow
 * and one more in a work profile through the LauncherApps shadow. It then builds the list once and
 * checks the order, the letter tags, the copy saved in SharedPreferencesHelper and
 * getLaunchableApps. The labels mix digits, lower case and upper case, so the sorting and tagging
 * rules are each exercised.
 */
package com.app.flowlauncher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.UserHandle
import android.os.UserManager
import com.app.flowlauncher.allApps.AllAppsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The all-apps list HomeActivity builds: every profile's launchable apps by label, letter tags.
 * Native graphics, since LauncherActivityInfo.getLabel drops characters that Paint has no glyph for.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AllAppsProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun activity(packageName: String, label: String): ActivityInfo {
        // nonLocalizedLabel gives the app a fixed label without needing string resources.
        val application = ApplicationInfo().also { it.packageName = packageName; it.nonLocalizedLabel = label }
        return ActivityInfo().also {
            // Each app gets exactly one activity, named after its package plus .Main.
            it.packageName = packageName; it.name = "$packageName.Main"; it.applicationInfo = application
        }
    }

    private fun install(packageName: String, label: String) {
        val info = activity(packageName, label)
        val packages = shadowOf(app.packageManager)
        // The package is installed first, then given an activity that answers MAIN with LAUNCHER,
        // which is what makes it launchable.
        packages.installPackage(PackageInfo().also { it.packageName = packageName; it.applicationInfo = info.applicationInfo })
        packages.addActivityIfNotPresent(ComponentName(packageName, info.name))
        packages.addIntentFilterForActivity(
            ComponentName(packageName, info.name),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
    }

    @Test
    fun appsOfAllProfilesSortedWithLetterTagsAndSaved() {
        // The second value of each pair is only the package suffix, so com.example.c is labelled
        // Cherry.
        listOf("Cherry" to "c", "banana" to "b", "2048" to "n", "Apple" to "a", "9 Lives" to "l")
            .forEach { (label, id) -> install("com.example.$id", label) }
        // A profile with user id 10, added to UserManager so it counts as a profile of the current
        // user.
        val work = UserHandle.of(10)
        shadowOf(app.getSystemService(Context.USER_SERVICE) as UserManager).addUserProfile(work)
        // LauncherActivityInfo has no public constructor, so one is built by reflection from this
        // internal record.
        val internal = LauncherActivityInfoInternal(activity("com.example.w", "Avocado"), null, work)
        shadowOf(app.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps).addActivity(
            work, ReflectionHelpers.callConstructor(
                LauncherActivityInfo::class.java,
                ClassParameter.from(Context::class.java, app),
                ClassParameter.from(LauncherActivityInfoInternal::class.java, internal)
            )
        )

        val apps = AllAppsProvider(app.packageManager, app).updateAllAppsList()

        // Sorted by label without regard to case: digits first, then banana between Avocado and
        // Cherry. The seventh entry, Launcher, is not installed by this test; it comes from the
        // test environment.
        assertEquals(
            listOf("2048", "9 Lives", "Apple", "Avocado", "banana", "Cherry", "Launcher"),
            apps.map { it.labelName })
        // A tag appears only on the first label of each section. Both digit labels share #,
        // Avocado follows Apple in A, and banana's section tag is upper case B.
        assertEquals(listOf("#", "", "A", "", "B", "C", "L"), apps.map { it.listTag })
        val saved = SharedPreferencesHelper(app).allAppsList
        assertEquals(apps.map { it.labelName to it.listTag }, saved.map { it.labelName to it.listTag })
        // Only Avocado carries the work handle, which shows that the saved list keeps each app's
        // profile.
        assertEquals(listOf("Avocado"), saved.filter { it.userHandle!!.realHandle == work }.map { it.labelName })
        // The saved name is the activity class name, which HomeFragment uses to build the
        // ComponentName it launches.
        assertEquals("com.example.w.Main", saved.first { it.labelName == "Avocado" }.name)
        // getLaunchableApps leaves out Avocado from the work profile, while the remaining labels
        // keep the same sorted order.
        assertEquals(
            listOf("2048", "9 Lives", "Apple", "banana", "Cherry", "Launcher"),
            AllAppsProvider(app.packageManager, app).getLaunchableApps().map { it.loadLabel(app.packageManager).toString() })
    }
}
