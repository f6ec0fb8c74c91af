/*
 * Asks the user to confirm a wallpaper change in a bottom sheet that opens fully expanded. The
 * binding inflated in onCreateView is placed into the dialog only when the dialog is shown. The
 * confirm button calls changeWallpaper on the hosting activity before closing, so the sheet must
 * be shown from a WallpaperActivity. The other button only closes the sheet.
 */
package com.app.flowlauncher.wallpaper

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.flowlauncher.R
import com.app.flowlauncher.databinding.WallConfirmationBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WallpaperConfBottomSheet : BottomSheetDialogFragment() {

    private lateinit var binding: WallConfirmationBottomSheetBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Deferred to the show event so that the binding from onCreateView exists by then. Using
        // the full display height as the peek height and forcing the expanded state opens the
        // sheet without a partial peek.
        dialog.setOnShowListener {
            dialog.setContentView(binding.root)

            (binding.root.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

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
        binding = WallConfirmationBottomSheetBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.noBtn.setOnClickListener {
            dismiss()
        }

        binding.changeWallButton.setOnClickListener {
            (activity as WallpaperActivity).changeWallpaper()
            dismiss()
        }
    }

}
