/*
 * Shows a bottom sheet that deletes one habit, whose id comes from the fragment arguments, and
 * closes itself once the view model reports the deletion. Injection in onAttach supplies the view
 * model factory. onCreateView inflates the binding, and the dialog's show listener then puts that
 * same root view into a fully expanded sheet. onViewCreated wires the delete click and observes
 * habitDeleted, which triggers dismiss.
 */
package com.app.flowlauncher.habitTracker

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider

import com.app.flowlauncher.R
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.HabitCardSettingsDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

class HabitSettingsDialog : BottomSheetDialogFragment() {
    private lateinit var binding: HabitCardSettingsDialogBinding
    private lateinit var habitViewModel: HabitViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    val EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key"
    val EXTRA_SHOW_FRAGMENT_ARGUMENTS = ":settings:show_fragment_args"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injecting here ensures viewModelFactory is set before onViewCreated builds the view
        // model.
        AndroidSupportInjection.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Show the sheet fully expanded on a transparent background
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // The listener runs when the dialog is shown, after onCreateView has assigned binding,
            // so the lateinit is initialized by then.
            bottomSheetDialog.setContentView(binding.root)
            val parent = binding.root.parent as View
            parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
            val bottomSheet: FrameLayout =
                bottomSheetDialog.findViewById(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Peek height is the whole screen height in pixels, so on a 2400 px screen even the
            // collapsed state shows up to 2400 px of sheet.
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HabitCardSettingsDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        habitViewModel = ViewModelProvider(this, viewModelFactory).get(HabitViewModel::class.java)
        // Null when the fragment has no arguments, and the click then does nothing; with arguments
        // but no HABIT_ID key, getLong returns 0 and id 0 is deleted.
        val habitId = arguments?.getLong("HABIT_ID")
        binding.telegramTitle.setOnClickListener {
            habitId?.let {
                habitViewModel.deleteHabit(it)
            }
        }

        // Tied to viewLifecycleOwner, so the observer is removed with the view; any emitted value
        // dismisses the sheet.
        habitViewModel.habitDeleted.observe(viewLifecycleOwner) {
            this.dismiss()
        }
    }


    private fun loadUrl(url: String) {
        // Throws ActivityNotFoundException if no app handles the VIEW intent.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

}
