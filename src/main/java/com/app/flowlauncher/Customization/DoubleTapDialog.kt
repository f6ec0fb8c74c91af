/*
 * Shows a bottom sheet asking the user to enable an accessibility service, and opens it fully
 * expanded. The sheet's content is inflated in onCreateView but attached to the dialog only when
 * the dialog is shown, so binding is already set when the show listener reads it. The enable
 * button opens the system accessibility settings with the component name of
 * LockAccessibilityService attached. If that launch throws, it records the exception and opens the
 * plain settings screen instead; either button dismisses the sheet.
 */
package com.app.flowlauncher.Customization

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.flowlauncher.databinding.DoubleTapPermissionDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics

class DoubleTapDialog : BottomSheetDialogFragment() {
    private lateinit var binding: DoubleTapPermissionDialogBinding
    /**
     * Keys under which the component name is attached to the settings intent: directly under the
     * first key, and inside a bundle stored under the second.
     */
    val EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key"
    val EXTRA_SHOW_FRAGMENT_ARGUMENTS = ":settings:show_fragment_args"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Runs on show, after onCreateView has set binding. The peek height is set to the full
        // screen height and the state is forced to expanded, so the sheet opens fully rather than
        // part of the way.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            bottomSheetDialog.setContentView(binding.root)
            val parent = binding.root.parent as View
            // Clears the sheet container's background so that only the inflated layout's own
            // background is drawn.
            parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            val bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehaviour.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DoubleTapPermissionDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.disableButton.setOnClickListener {
            dismiss()
        }

        binding.enableButton.setOnClickListener {
            try {
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val bundle = Bundle()
                // Builds the component name in package/class form from the host activity's package
                // and the service class name.
                val name = "${activity?.packageName}/${LockAccessibilityService::class.java.name}"
                bundle.putString(EXTRA_FRAGMENT_ARG_KEY, name)

                intent.putExtra(EXTRA_FRAGMENT_ARG_KEY, name)
                intent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, bundle)
                startActivity(intent)
                dismiss()
            } catch (e: java.lang.Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)

                // Send user to the plain accessibility settings if the above fails
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                dismiss()
            }
        }
    }
}
