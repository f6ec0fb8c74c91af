/*
 * Shows a bottom sheet listing the widget providers of one package, named in the arguments under
 * PACKAGE_NAME. A tapped provider is handed to WidgetsService together with two activity-result
 * launchers. When the bind launcher returns, the widget id is stored straight away if the chosen
 * provider has no configure activity; otherwise the host starts that configure activity. When the
 * configure launcher returns, it stores the widget id. A stored id is saved through
 * SharedPreferencesHelper as a WidgetModel, and then WidgetsService is asked to dismiss all widget
 * dialogs, which reaches this sheet as a local broadcast caught by dialogDismissListener.
 */
package com.app.flowlauncher.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.WidgetDetailsDialogLayoutBinding
import com.app.flowlauncher.homeScreen.HomeActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetDetailsDialog : BottomSheetDialogFragment() {

    private lateinit var binding: WidgetDetailsDialogLayoutBinding

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var widgetsService: WidgetsService

    /**
     * Holds the provider tapped last. The bind result reads its configure field to choose the next
     * step, so the adapter callback sets it before the save is launched.
     */
    private var widgetProviderInfo: AppWidgetProviderInfo? = null

    /**
     * Both launchers are registered in onCreate, as registerForActivityResult requires them to
     * exist before the fragment is started. They are then passed into
     * WidgetsService.saveSelectedWidgetToLocal.
     */
    internal lateinit var widgetBindLauncher: ActivityResultLauncher<Intent>
    internal lateinit var widgetConfigureLauncher: ActivityResultLauncher<Intent>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreate, so the @Inject fields are already set when the launchers'
        // callbacks and onViewCreated use them.
        AndroidSupportInjection.inject(this)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widgetBindLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Here -1 marks a missing extra, and a null result intent makes appWidgetId
                    // null. In the no-configure branch, both cases end in the permission toast.
                    val appWidgetId = result.data?.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        -1
                    )
                    // With no configure activity, the bound widget is ready at once. Otherwise,
                    // configuration goes through the host on HomeActivity with request code
                    // REQUEST_WIDGET_CONFIGURE, so that result arrives at the activity's
                    // onActivityResult and not at widgetConfigureLauncher.
                    if (widgetProviderInfo?.configure == null) {
                        if (appWidgetId != null && appWidgetId != -1) {
                            sharedPreferencesHelper.setSelectedAppWidgets(WidgetModel(appWidgetId))
                            widgetsService.dismissAllWidgetDialogs()
                        } else {
                            Toast.makeText(
                                application.applicationContext,
                                "To display the widget we need your permission",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // Only a null id skips this branch. The dialogs are dismissed right after
                        // the configure activity is started, without waiting for its result.
                        appWidgetId?.let {
                            widgetsService.widgetsHost.startAppWidgetConfigureActivityForResult(
                                activity as HomeActivity,
                                it,
                                0,
                                WidgetsService.REQUEST_WIDGET_CONFIGURE,
                                null
                            )
                            widgetsService.dismissAllWidgetDialogs()
                        }
                    }
                } else {
                    Toast.makeText(
                        application.applicationContext,
                        "To display the widget we need your permission",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        // A non-OK result and an OK result without a usable id both show the same cancellation
        // toast. Only a real id is stored.
        widgetConfigureLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val widgetId = result.data
                        ?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
                    if (widgetId != null && widgetId != -1) {
                        sharedPreferencesHelper.setSelectedAppWidgets(WidgetModel(widgetId))
                        widgetsService.dismissAllWidgetDialogs()
                    } else {
                        Toast.makeText(
                            application.applicationContext,
                            "Widget Configuration Cancelled",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        application.applicationContext,
                        "Widget Configuration Cancelled",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        // The receiver is registered here and removed in onDestroy, so it keeps listening across
        // view recreation for as long as the fragment lives.
        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(dialogDismissListener, IntentFilter(WidgetsService.DIALOG_DISMISS_BROADCAST))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(dialogDismissListener)
        super.onDestroy()
    }

    /**
     * The safe call skips the dismissal when no dialog has been created yet.
     */
    private val dialogDismissListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            this@WidgetDetailsDialog.dialog?.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Content is set only when the sheet is shown, by which point onCreateView has inflated
        // binding. The container background is cleared so that only the layout's own background
        // shows.
        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog.setContentView(binding.root)
            (binding.root.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WidgetDetailsDialogLayoutBinding.inflate(inflater)
        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the PACKAGE_NAME argument, nothing is filled in: no adapter, no count text and
        // no app name.
        arguments?.getString(PACKAGE_NAME)?.let { packageName ->

            val widgetProviderInfoList = widgetsService.getWidgetProvidersForPackage(packageName)

            // The callback's position indexes the same list. The provider is stored first so that
            // the bind result can see it. The save then runs on the IO dispatcher within
            // lifecycleScope, so it is cancelled if the fragment is destroyed.
            val widgetDetailsAdapter = WidgetDetailsAdapter(
                widgetProviderInfoList
            ) { position ->
                this.widgetProviderInfo = widgetProviderInfoList[position]
                lifecycleScope.launch(Dispatchers.IO) {
                    widgetsService.saveSelectedWidgetToLocal(
                        widgetProviderInfoList[position],
                        widgetBindLauncher,
                        widgetConfigureLauncher,
                        activity as HomeActivity
                    )
                }
            }

            // Example: a list of 1 gives "1 widget", a list of 3 gives "3 widgets", and an empty
            // list gives "0 widgets".
            val descriptor = if (widgetProviderInfoList.size == 1) "widget" else "widgets"
            binding.apply {
                widgetCountTv.text =
                    "${widgetProviderInfoList.size} $descriptor"
                widgetAppName.text = widgetsService.getAppName(packageName)
                widgetDetailsRecycler.adapter = widgetDetailsAdapter
                widgetDetailsRecycler.set3DItem(true)
                widgetDetailsRecycler.setAlpha(true)
                widgetDetailsRecycler.setIntervalRatio(0.5f)
            }
        }
    }

    companion object {
        /**
         * This is the argument key read in onViewCreated, and callers must put the package name
         * under it.
         */
        const val PACKAGE_NAME = "PackageName"
    }
}
