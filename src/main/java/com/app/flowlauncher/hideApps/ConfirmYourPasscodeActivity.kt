/*
 * Second step of setting the privacy passcode. The PIN is typed again and compared with the one
 * saved by ChoosePrivacyPasscodeActivity. Only on a match does the flow move on to
 * SecurityQuestionActivity, finishing this screen; a mismatch keeps the user here with a toast to
 * retry.
 */
package com.app.flowlauncher.hideApps

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.ActivityConfirmYourPasscodeBinding
import javax.inject.Inject

class ConfirmYourPasscodeActivity : BaseActivity() {

    private lateinit var binding: ActivityConfirmYourPasscodeBinding

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfirmYourPasscodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.fabArrow.setOnClickListener {
            val passcode = binding.choosePrivacyPinView.text
            // toIntOrNull turns empty or non-numeric text into null instead of throwing. The check
            // below compares numbers, so 1234 typed here matches a stored 1234.
            val enteredPasscode = passcode.toString().toIntOrNull()
            if (sharedPreferencesHelper.getPrivacyPasscode() != enteredPasscode) {
                Toast.makeText(this, "Passcode doesn't match. Try again", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // proceeding to set security question
                startActivity(Intent(this, SecurityQuestionActivity::class.java))
                finish()
                // Called after finish(), this still sets the animation for this activity's pending
                // transition, so the forward slide plays.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }
}
