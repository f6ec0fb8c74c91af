/*
 * Lists the installed apps that offer home-screen widgets and adds a widget the user picks. The
 * list of per-app widget summaries is built from the stored app list and the widget manager when
 * the cache is empty, and reused after that. Adding a widget allocates an id and tries to bind it
 * without asking. It then opens the widget's configure screen, saves it and closes widget dialogs
 * by local broadcast, or asks the user for bind permission through the given launcher.
 */
package com.app.flowlauncher.widgets

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.feeds.WidgetHost
import com.app.flowlauncher.homeScreen.HomeActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class WidgetsService @Inject constructor(
    private val sharedPreferencesHelper: SharedPreferencesHelper,
    private val application: Application,
) {

    private val appWidgetManager: AppWidgetManager =
        AppWidgetManager.getInstance(application.applicationContext)

    /**
     * Cache for getAllAppsWidgetsDetails. An empty list counts as not yet fetched, so if no app
     * has providers, every call scans again.
     */
    private var allAppsWidgetDetails: List<AppDetails> = mutableListOf()
    private val packageManager: PackageManager = application.applicationContext.packageManager

    /**
     * Shared host used to start configure screens.
     */
    val widgetsHost: WidgetHost = WidgetHost(application.applicationContext)

    companion object {
        val DIALOG_DISMISS_BROADCAST = "dialog_dismiss_broadcast"
        val EVENTS_WIDGET_ID = -1
        val TODO_WIDGET_ID= -2
        val SCREEN_TIME_WIDGET_ID = -3
        // Request code passed with the configure activity launch.
        val REQUEST_WIDGET_CONFIGURE = 2
    }

    /**
     * A local broadcast reaches only receivers in this app that are registered for
     * DIALOG_DISMISS_BROADCAST.
     */
    fun dismissAllWidgetDialogs() {
        LocalBroadcastManager.getInstance(application.applicationContext)
            .sendBroadcast(Intent(DIALOG_DISMISS_BROADCAST))
    }

    /**
     * Runs on IO. Each stored app model becomes one entry only if its package has at least one
     * widget provider and its icon loads. For example, if one of three apps has two providers, the
     * result is a single entry with widgetCount 2.
     */
    suspend fun getAllAppsWidgetsDetails(): List<AppDetails> = withContext(Dispatchers.IO) {
        return@withContext if (allAppsWidgetDetails.isEmpty()) {
            // Fetch details if the list is empty
            val appDetails = sharedPreferencesHelper.getAllAppsList()
                .mapNotNull { model ->
                    val packageName = model.activityInfoPackageName.toString()
                    // Uses the model's own user handle, or UserHandle().realHandle when the model
                    // has none.
                    val providers = appWidgetManager.getInstalledProvidersForPackage(
                        packageName,
                        model.userHandle?.realHandle ?: UserHandle().realHandle
                    ).toList()

                    if (providers.isNotEmpty()) {
                        try {
                            // Throws if the package is no longer installed; that app is then
                            // recorded and skipped instead of failing the whole scan.
                            val appIcon = packageManager.getApplicationIcon(packageName)
                            val appName = model.labelName.toString()
                            AppDetails(
                                packageName = packageName,
                                appName = appName,
                                appIcon = appIcon,
                                widgetCount = providers.size
                            )
                        } catch (e: Exception) {
                            // log and skip this model
                            FirebaseCrashlytics.getInstance().recordException(e)
                            null
                        }
                    } else {
                        null
                    }
                }

            // Cached so later calls return without querying the widget manager.
            allAppsWidgetDetails = appDetails

            allAppsWidgetDetails // Return the newly fetched and cached list
        } else {
            Log.i("WIDGETS", "RUnning")
            allAppsWidgetDetails // Return the cached list
        }
    }

    /**
     * Returns an empty string when the package is not installed.
     */
    fun getAppName(packageName: String): String {
        return try {
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            packageManager.getApplicationLabel(appInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Null when the id has no bound provider.
     */
    fun getWidgetProviderInfoFromWidgetId(widgetId: Int): AppWidgetProviderInfo? =
        appWidgetManager.getAppWidgetInfo(widgetId )

    /**
     * Looks only at the current process's user profile, unlike the scan, which uses each app's
     * handle.
     */
    fun getWidgetProvidersForPackage(packageName: String): List<AppWidgetProviderInfo> =
        appWidgetManager.getInstalledProvidersForPackage(packageName, Process.myUserHandle()).toList()

    data class AppDetails(
        val packageName: String,
        val appName: CharSequence,
        val appIcon: Drawable,
        val widgetCount: Int
    )

    suspend fun saveSelectedWidgetToLocal(providerInfo: AppWidgetProviderInfo,
                                          widgetBindLauncher: ActivityResultLauncher<Intent>,
                                          widgetConfigureLauncher: ActivityResultLauncher<Intent>,
                                          homeActivity: HomeActivity) =
        withContext(Dispatchers.IO) {
            val widgetId = WidgetHost(application.applicationContext).allocateAppWidgetId()
            // Returns true only when this app may already bind the provider for that profile, so
            // no user prompt is needed.
            val success = appWidgetManager.bindAppWidgetIdIfAllowed(widgetId, providerInfo.profile, providerInfo.provider, null)

            if (success) {
                // The provider declares a configure activity, so the widget is not saved on this
                // path.
                if (providerInfo.configure != null) {
                    withContext(Dispatchers.Main) {
                        // Let the widget's own configuration screen run before it is placed
                        widgetsHost.startAppWidgetConfigureActivityForResult(
                            homeActivity,
                            widgetId,
                            0,
                            REQUEST_WIDGET_CONFIGURE,
                            null
                        )
                    }
                } else {
                    // No configuration is needed, so the widget is saved at once and open widget
                    // dialogs are closed.
                    sharedPreferencesHelper.setSelectedAppWidgets(WidgetModel(widgetId))
                    dismissAllWidgetDialogs()
                }
            } else {
                // Switches to Main because launching the system bind screen is a UI action.
                withContext(Dispatchers.Main) {
                    // Binding is not yet allowed, so ask the user for permission
                    val bindIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND).apply {
                        // The extras name the exact id, provider and profile that the user is
                        // asked to allow.
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, providerInfo.provider)
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, providerInfo.profile)
                    }
                    widgetBindLauncher.launch(bindIntent)
                }
            }
        }
}
