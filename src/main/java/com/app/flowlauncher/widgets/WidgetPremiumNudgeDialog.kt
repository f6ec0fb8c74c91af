/*
 * A bottom sheet with a single close button that only dismisses it. It sets no result and starts
 * nothing.
 */
package com.app.flowlauncher.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.flowlauncher.R
import com.app.flowlauncher.databinding.WidgetPremiumNudgeDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Tells a user without premium that adding more widgets needs premium.
 */
class WidgetPremiumNudgeDialog : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is created, for AppBottomSheetDialogTheme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = WidgetPremiumNudgeDialogBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener { dismiss() }
        return binding.root
    }
}
