/*
 * First step of setting a privacy passcode. The user types a PIN, which is saved through the
 * injected SharedPreferencesHelper. The screen then hands off to ConfirmYourPasscodeActivity and
 * finishes itself, so Back does not return here.
 */
package com.app.flowlauncher.hideApps

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.ActivityChoosePrivacyPasscodeBinding
import javax.inject.Inject

class ChoosePrivacyPasscodeActivity : BaseActivity() {

    private lateinit var binding: ActivityChoosePrivacyPasscodeBinding

    /**
     * Filled by dependency injection; because it is lateinit, reading it before injection has
     * happened throws.
     */
    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse slide so that leaving this screen mirrors the right-to-left slide used
        // when moving forward in this flow.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChoosePrivacyPasscodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.fabArrow.setOnClickListener {
            val passcode = binding.choosePrivacyPinView.text
            // Only a minimum of four characters is checked here. The text is then stored as an
            // Int, so typing 1234 saves the number 1234 for the confirmation screen.
            if (passcode.toString().length < 4) {
                Toast.makeText(this, "Enter a 4 digit passcode", Toast.LENGTH_SHORT).show()
            } else {
                sharedPreferencesHelper.setPrivacyPasscode(Integer.parseInt(passcode.toString()))
                startActivity(Intent(this, ConfirmYourPasscodeActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                finish()
            }
        }
    }
}
