/*
 * Dagger injects WidgetsService in onAttach, before onCreate registers the local-broadcast
 * receiver. onViewCreated then launches a coroutine that loads every app's widget details and sets
 * the adapter. That coroutine belongs to the view lifecycle, so it is cancelled if the view is
 * destroyed first. onDestroy unregisters the receiver, pairing with onCreate. Each app row opens
 * WidgetDetailsDialog for its package through the parent fragment manager.
 */
package com.app.flowlauncher.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.databinding.WidgetsListingDialogBinding
import com.app.flowlauncher.databinding.WidgetsListingItemBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Bottom sheet listing the apps that offer widgets; a tap opens that app's widgets in
 * WidgetDetailsDialog. It closes when a widget has been placed (DIALOG_DISMISS_BROADCAST).
 */
class WidgetsListingDialog : BottomSheetDialogFragment() {

    private lateinit var binding: WidgetsListingDialogBinding

    @Inject
    lateinit var widgetsService: WidgetsService

    private val dialogDismissListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Goes through dialog, so if the dialog is already gone the call does nothing.
            this@WidgetsListingDialog.dialog?.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fills widgetsService before any later lifecycle method uses it.
        AndroidSupportInjection.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        // A local broadcast stays inside this app's process. The receiver lives from onCreate to
        // onDestroy, so the broadcast can close the sheet at any point in between.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(dialogDismissListener, IntentFilter(WidgetsService.DIALOG_DISMISS_BROADCAST))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(dialogDismissListener)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WidgetsListingDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // The adapter is set only after the call returns inside the coroutine. Until then the
            // recycler has no adapter and shows nothing.
            binding.widgetsRecycler.adapter = AppsAdapter(widgetsService.getAllAppsWidgetsDetails())
        }
    }

    private inner class AppsAdapter(val apps: List<WidgetsService.AppDetails>) :
        RecyclerView.Adapter<AppsAdapter.ViewHolder>() {

        inner class ViewHolder(val binding: WidgetsListingItemBinding) :
            RecyclerView.ViewHolder(binding.root)

        override fun getItemCount(): Int = apps.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            WidgetsListingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val app = apps[position]
            holder.binding.appIcon.setImageDrawable(app.appIcon)
            holder.binding.appName.text = app.appName
            // A count of 1 reads 1 widget. Every other count, including 0, uses the plural, as in
            // 3 widgets.
            holder.binding.widgetCount.text =
                "${app.widgetCount} ${if (app.widgetCount == 1) "widget" else "widgets"}"
            holder.binding.root.setOnClickListener {
                WidgetDetailsDialog().apply {
                    // The package name is passed as a fragment argument, which the framework keeps
                    // if the dialog is recreated.
                    arguments = bundleOf(WidgetDetailsDialog.PACKAGE_NAME to app.packageName)
                }.show(parentFragmentManager, "")
            }
        }
    }
}
