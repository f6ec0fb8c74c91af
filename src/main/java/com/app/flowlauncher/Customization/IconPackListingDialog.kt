/*
 * Bottom sheet that lists a default entry plus the icon packs known to the application's icons
 * handler, and lets the user pick one or search the store for more. Injection runs in onAttach,
 * onCreateView inflates the binding, and onViewCreated builds the list and adapter. onCreateDialog
 * only installs a show listener, so the binding is already inflated when that listener uses it.
 * Picking a pack stores it, redraws the checkmarks and rebuilds the app icon cache.
 */
package com.app.flowlauncher.Customization

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.app.flowlauncher.Flow
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.allApps.AllAppsProvider
import com.app.flowlauncher.databinding.IconPackListingDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

class IconPackListingDialog : BottomSheetDialogFragment() {
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private lateinit var binding: IconPackListingDialogBinding
    private lateinit var adapter: IconPackAdapter
    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    private fun redirectToPlayStore() {
        val playStoreIntent = Intent(Intent.ACTION_VIEW).apply {
            // Builds a store search for icon pack apps, limited to the apps category.
            data = Uri.parse("https://play.google.com/store/search?q=" + "Icon Pack" + "&c=apps")
        }
        playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no activity handles the intent, the exception is recorded in Crashlytics and the tap
        // does nothing else.
        try {
            startActivity(playStoreIntent)
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This must run before onViewCreated reads sharedPreferencesHelper, or the lateinit field
        // would throw.
        AndroidSupportInjection.inject(this)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            bottomSheetDialog.setContentView(binding.root)
            // The parent of the inflated root is the sheet container, made transparent so only the
            // inflated layout's background is visible.
            val bottomSheet =
                binding.root.parent as View
            bottomSheet.setBackgroundColor(
                resources.getColor(android.R.color.transparent)
            )
            val bottomSheetInternal =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // The not-null assertion throws if the dialog has no view with the design bottom sheet
            // id.
            bottomSheetBehavior =
                BottomSheetBehavior.from(bottomSheetInternal!!)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
       binding = IconPackListingDialogBinding.inflate(inflater)

         return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val iconPackList = Flow.getApplication(requireContext()).iconsHandler?.iconsPacks
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.prohibit)
        // The first entry uses the package name "default" to stand for no icon pack, so the list
        // always has at least this row.
        val iconPacks = mutableListOf(IconPackModel("Default (No Icon Pack)",
            "default",
            drawable!!))

        val iconsHandler = Flow.getApplication(requireContext()).iconsHandler
        // A pack gets a row only when the handler returns an icon for it; if the handler or the
        // pack list is null, only the default entry remains.
        iconPackList?.forEach { (packageName, prettyName) ->
            iconsHandler?.getIconWithAShape(packageName, 1)?.let {
                iconPacks.add(
                    IconPackModel(prettyName, packageName, it)
                )
            }
        }

        val selectedPackName = sharedPreferencesHelper.selectedIconPack

        adapter = IconPackAdapter(iconPacks, selectedPackName, { packageName ->
            sharedPreferencesHelper.selectedIconPack = packageName
            // The value is read back from preferences, so the checkmark follows whatever was
            // stored, and notifyDataSetChanged rebinds every row to move it.
            adapter.selectedPackPackageName = sharedPreferencesHelper.selectedIconPack
            adapter.notifyDataSetChanged()
            // A new AllAppsProvider is created on each tap to rebuild the cached app icons with
            // the chosen pack.
            AllAppsProvider(requireContext().packageManager,requireContext()).refreshIconsCache()
        }, {
            redirectToPlayStore()
        })


        binding.iconPackRecycler.adapter = adapter

    }
}
