/*
 * Shows a bottom sheet of widget actions (resize or move, customise, add widgets and remove) and
 * forwards each choice to an ItemClickListener. setItemClickListener must be called before the
 * view is created so the widget id and listener are present when onViewCreated reads them.
 * onCreateView inflates the binding, and the dialog's show listener then places that same root
 * into the sheet. Resize and remove close the sheet after reporting, while customise and add
 * widgets leave it open.
 */
package com.app.flowlauncher.feeds

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.flowlauncher.R
import com.app.flowlauncher.databinding.WidgetEditDialogLayoutBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WidgetEditDialog : BottomSheetDialogFragment() {
    private lateinit var binding: WidgetEditDialogLayoutBinding
    private var itemClickListener : ItemClickListener? = null
    /**
     * Null until setItemClickListener runs; a negative value switches the first action's labels to
     * moving.
     */
    private var widgetId : Int?= null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Runs once the dialog is shown, after onCreateView has inflated binding, so binding.root
        // is ready to be set as the content.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog

            bottomSheetDialog.setContentView(binding.root)

            // The sheet's own container is made transparent so only the inflated layout's
            // background shows.
            val parent = binding.root.parent as View
            parent.setBackgroundColor(resources.getColor(android.R.color.transparent))

            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(
                    R.id.design_bottom_sheet)

            BottomSheetBehavior.from(bottomSheet!!)
        }
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WidgetEditDialogLayoutBinding.inflate(inflater)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null id counts as 0, so only an explicitly negative id, for example -1, shows the move
        // wording.
        if ((widgetId?:0) < 0) {
            binding.resizeWidget.text = "Move Widget"
            binding.resizeDetails.text = "Move widget vertically to fit your needs"
        }

        // The title, description and icon of each action all share one behaviour. Resize reports
        // only when an id was set, but it dismisses either way.
        binding.resizeWidget.setOnClickListener {
            widgetId?.let {
                itemClickListener?.resizeClicked(it)
            }
            this@WidgetEditDialog.dismiss()
        }

        binding.resizeDetails.setOnClickListener {
            widgetId?.let {
                itemClickListener?.resizeClicked(it)
            }
            this@WidgetEditDialog.dismiss()
        }

        binding.resizeIv.setOnClickListener {
            widgetId?.let {
                itemClickListener?.resizeClicked(it)
            }
            this@WidgetEditDialog.dismiss()
        }

        // No dismiss here, so the sheet stays open while the listener handles customising.
        binding.customiseLauncher.setOnClickListener {
            itemClickListener?.customiseClicked()
        }

        binding.customiseLauncherDesc.setOnClickListener {
            itemClickListener?.customiseClicked()
        }


        binding.customiseLauncherIv.setOnClickListener {
            itemClickListener?.customiseClicked()
        }

        binding.addWidgetsDesc.setOnClickListener{
            itemClickListener?.addWidgetsClicked()
        }


        binding.addWidgetsIv.setOnClickListener{
            itemClickListener?.addWidgetsClicked()
        }

      binding.addWidgets.setOnClickListener{
            itemClickListener?.addWidgetsClicked()
        }

        binding.removeWidget.setOnClickListener{
            itemClickListener?.removeClicked()
            this@WidgetEditDialog.dismiss()
        }

        binding.removeDetails.setOnClickListener{
            itemClickListener?.removeClicked()
            this@WidgetEditDialog.dismiss()
        }

        binding.removeIv.setOnClickListener{
            itemClickListener?.removeClicked()
            this@WidgetEditDialog.dismiss()
        }
    }

    /**
     * Stores both values that the click handlers and the label check read. Calling it after the
     * view exists updates the clicks but not the labels already set.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener?, widgetId : Int) {
        this.itemClickListener = itemClickListener
        this.widgetId = widgetId
    }
}
