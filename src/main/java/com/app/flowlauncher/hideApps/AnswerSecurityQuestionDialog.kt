/*
 * Bottom sheet where a user who has forgotten the privacy passcode answers a recovery question. A
 * correct answer opens ChoosePrivacyPasscodeActivity and finishes the host activity; a wrong one
 * shows an error line that stays until the text is edited again. The view binding is created in
 * onCreateView and then used by the click handler, the text watcher and onResume, so those can
 * only run once the view exists.
 */
package com.app.flowlauncher.hideApps

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.AnswerSecurityDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AnswerSecurityQuestionDialog : BottomSheetDialogFragment() {

    private lateinit var binding: AnswerSecurityDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the app's bottom-sheet theme; setStyle has to be called before the dialog is
        // created, which is why it happens in onCreate and not in onCreateView.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.AppBottomSheetDialogTheme
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AnswerSecurityDialogBinding.inflate(inflater, container, false)
        binding.recoveryQuestionAnswer.requestFocus()

        binding.saveButton.setOnClickListener {
            // Surrounding whitespace is dropped before comparing, so " blue " matches "blue"; the
            // String comparison below is case-sensitive.
            val answer = binding.recoveryQuestionAnswer.text?.trim().toString()
            if (answer == SharedPreferencesHelper(requireContext()).getRecoveryQuestion()) {
                startActivity(Intent(requireContext(), ChoosePrivacyPasscodeActivity::class.java))
                // Finishing the host activity removes it from the back stack, so Back from the new
                // passcode screen does not return to the prompt that opened this sheet.
                activity?.finish()
            } else {
                binding.wrongAnswerTv.visibility = View.VISIBLE
            }
        }

        binding.recoveryQuestionAnswer.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit hides the wrong-answer message, so the message only ever reflects the
                // latest attempt.
                binding.wrongAnswerTv.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested again on each resume, so the answer field gets it back after the
        // sheet returns to the foreground.
        binding.recoveryQuestionAnswer.requestFocus()
    }

}
