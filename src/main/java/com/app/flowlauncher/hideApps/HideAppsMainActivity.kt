/*
 * Shows the user's hidden apps in a list, lets them launch one, and opens the screen where more
 * apps are chosen. On create, each stored hidden entry whose package is no longer installed is
 * passed back to the preferences helper, and the list read after that feeds the adapter. Tapping a
 * row starts the app's main activity through LauncherApps for that app's user profile, and falls
 * back to the package's launch intent if that throws. Each resume re-reads the stored list and
 * switches between the list and an empty placeholder, so changes made in the selection screen show
 * on return.
 */
package com.app.flowlauncher.hideApps

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.databinding.ActivityHideAppsMainBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject

class HideAppsMainActivity : BaseActivity() {
    private lateinit var binding: ActivityHideAppsMainBinding
    private lateinit var adapter: HiddenAppsRecyclerAdapter

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    // When the app is uninstalled, we are updating it in here
    private fun updateDeletedApps() {
        // A package counts as gone only when PackageManager throws NameNotFoundException for it;
        // any entry that resolves is left untouched.
        val hiddenApps = sharedPreferencesHelper.getHiddenApps()
        hiddenApps.forEach {
            try {
                packageManager.getPackageInfo(it.applicationInfoPackageName.toString(), PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                sharedPreferencesHelper.setHiddenApps(it)
            }
        }
    }


    /**
     * Plays the reverse of the slide used when this screen was opened, so leaving mirrors
     * entering.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHideAppsMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This runs before the adapter is built so the first list shown already reflects any stale
        // entries passed to the helper.
        updateDeletedApps()
        adapter = HiddenAppsRecyclerAdapter(
            sharedPreferencesHelper.getHiddenApps()
        ) { appInfoModel: AppInfoModel ->
            try {
                val launcherApps: LauncherApps =
                    getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                // A null activity name becomes an empty string here; any exception from the launch
                // drops into the fallback below.
                val launcherAppsComponent = ComponentName(
                    appInfoModel.applicationInfoPackageName.toString(), appInfoModel.name
                        ?: ""
                )
                // The row's own user handle is used when present, so apps from another profile
                // start in that profile; otherwise a new UserHandle's realHandle is used.
                val launcherAppsUserHandle: android.os.UserHandle =
                    appInfoModel.userHandle?.realHandle ?: UserHandle().realHandle
                launcherApps.startMainActivity(
                    launcherAppsComponent,
                    launcherAppsUserHandle,
                    null,
                    null
                )

            } catch (ex: Exception) {
                // Any failure is recorded first, then the app is started by package alone; if the
                // package has no launch intent, the user sees a toast instead.
                FirebaseCrashlytics.getInstance().recordException(ex)
                val intent = packageManager?.getLaunchIntentForPackage(
                    appInfoModel.applicationInfoPackageName.toString()
                )
                if (intent != null) startActivity(intent)
                else Toast.makeText(this, "There is no app available", Toast.LENGTH_LONG).show()
            }
        }

        binding.hiddenAppsRecyclerView.adapter = adapter
        // Both the empty-state button and the add icon open the same selection screen with the
        // same slide.
        binding.addHiddenAppsBtn.setOnClickListener {
            startActivity(Intent(this, SelectHiddenAppsActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        binding.addIcon.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    SelectHiddenAppsActivity::class.java
                )
            )
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * The list is read here rather than only in onCreate, because the user may have changed it in
     * the selection screen before coming back.
     */
    override fun onResume() {
        super.onResume()
        val listOfHiddenApps = sharedPreferencesHelper.getHiddenApps()
        if (listOfHiddenApps.isNotEmpty()) {
            binding.addIcon.visibility = View.VISIBLE
            binding.hiddenAppsRecyclerView.visibility = View.VISIBLE
            binding.addHiddenAppsBtn.visibility = View.GONE
            binding.hiddenAppsPlaceholder.visibility = View.GONE
            // The adapter gets new data only when the list is non-empty; when it is empty the
            // RecyclerView is hidden, so its old rows are never seen.
            adapter.appsList = sharedPreferencesHelper.getHiddenApps()
            adapter.notifyDataSetChanged()
        } else {
            binding.addIcon.visibility = View.GONE
            binding.addHiddenAppsBtn.visibility = View.VISIBLE
            binding.hiddenAppsPlaceholder.visibility = View.VISIBLE
            binding.hiddenAppsRecyclerView.visibility = View.GONE
        }
    }
}
