/*
 * Shows a full-height bottom sheet that back presses and outside touches cannot close. Its button
 * stays disabled and dimmed until a countdown ends. When the countdown finishes, the button is
 * enabled. Tapping it stops the pomodoro on HomeActivity and dismisses the sheet. The timer starts
 * in onCreateView and is cancelled in onDestroyView.
 */
package com.app.flowlauncher.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.app.flowlauncher.R
import com.app.flowlauncher.databinding.WidgetFtuxDialogBinding
import com.app.flowlauncher.homeScreen.HomeActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WidgetFtuxDialog : BottomSheetDialogFragment() {

    private lateinit var binding: WidgetFtuxDialogBinding
    private var countDownTimer: CountDownTimer? = null
    /**
     * Counts the seconds left and is decremented on every tick. Because it is never reset, a
     * restart after view recreation counts only from whatever remains.
     */
    private var timeLeft = 12

    private fun startCountdownTimer() {
        // Example: 12 seconds gives 12000 ms in total, ticking every 1000 ms. The first tick
        // lowers timeLeft from 12 to 11, so the text reads "Yes! I Understand 11".
        val totalTime: Long = timeLeft * 1000L
        val interval: Long = 1000
        countDownTimer = object : CountDownTimer(totalTime, interval) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                timeLeft--
                // Update the button text or UI elements with the remaining time
                binding.stopFocusModeButton.text = "Yes! I Understand $timeLeft"
            }

            override fun onFinish() {
                // Enable the button when the countdown finishes
                binding.stopFocusModeButton.isEnabled = true
                binding.stopFocusModeButton.text = "Yes! I Understand"
                binding.stopFocusModeButton.alpha = 1f
            }
        }
        countDownTimer?.start()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog.setContentView(binding.root)
            (binding.root.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
            val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet!!)

            // Setting the peek height to the full screen height and the state to expanded makes
            // the sheet open fully instead of partly.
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
        binding = WidgetFtuxDialogBinding.inflate(inflater)
        // The dialog already exists here, because it is created before onCreateView. Making it
        // non-cancellable leaves the button as the only way to close the sheet.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        binding.stopFocusModeButton.isEnabled = false
        binding.stopFocusModeButton.alpha = 0.3f
        startCountdownTimer()
        return binding.root
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stopFocusModeButton.setOnClickListener {
            (activity as HomeActivity).stopPomodoro()
            // Dismissing while allowing state loss avoids an exception if the activity's state has
            // already been saved.
            dismissAllowingStateLoss()
        }
    }
}
