/*
 * Shows a support sheet as a bottom sheet that opens fully expanded, and opens an external web
 * page when any support item is tapped. onCreateView inflates the binding, and the show listener
 * set up in onCreateDialog later places that same root into the dialog, so the binding must exist
 * before the dialog is shown. The three views in each group open the same address through loadUrl.
 */
package com.app.flowlauncher.settings

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.flowlauncher.R
import com.app.flowlauncher.databinding.SupportDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SupportDialog : BottomSheetDialogFragment() {

    private lateinit var binding: SupportDialogBinding
    val EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key"
    val EXTRA_SHOW_FRAGMENT_ARGUMENTS = ":settings:show_fragment_args"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Runs only once the dialog is shown, after onCreateView has set binding, which is why the
        // content is installed here rather than at creation.
        dialog.setOnShowListener {
            dialog.setContentView(binding.root)

            (binding.root.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

            // The sheet container is found by the Material library's own id. Setting the peek
            // height to the full display height and the state to expanded opens the sheet at full
            // height instead of a partial peek.
            val bottomSheet: FrameLayout? = dialog.findViewById(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)

            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        binding = SupportDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.telegramTitle.setOnClickListener {
            loadUrl("https://chat.example/support-group")
        }
        binding.telegramDesc.setOnClickListener {
            loadUrl("https://chat.example/support-group")
        }
        binding.telegramIv.setOnClickListener {
            loadUrl("https://chat.example/support-group")
        }

        binding.substackDesc.setOnClickListener {
            loadUrl("https://newsletter.example")
        }
        binding.substackImageView.setOnClickListener {
            loadUrl("https://newsletter.example")
        }
        binding.substackTitle.setOnClickListener {
            loadUrl("https://newsletter.example")
        }

    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for it. This uses the fragment's
     * startActivity, so the fragment must be attached when the tap happens.
     */
    private fun loadUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }


}
