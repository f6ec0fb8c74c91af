/*
 * Gate in front of the hidden-apps panel. The typed PIN is compared with the stored privacy
 * passcode; on a match the user goes to HideAppsMainActivity, or first to SecurityQuestionActivity
 * when no recovery question has been saved. A wrong PIN reveals wrongPassGroup, which the text
 * watcher hides again on the next edit. A separate link opens AnswerSecurityQuestionDialog, which
 * on success replaces this activity with ChoosePrivacyPasscodeActivity. Every forward move
 * finishes this activity, so Back from the next screen skips it.
 */
package com.app.flowlauncher.hideApps

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.ActivityEnterPrivacyPasscodeBinding
import javax.inject.Inject

class EnterPrivacyPasscode : BaseActivity() {

    /**
     * Holds the most recently shown recovery dialog; each tap on the link creates a fresh instance
     * and overwrites it.
     */
    private var answerDialog: AnswerSecurityQuestionDialog? = null
    private lateinit var binding: ActivityEnterPrivacyPasscodeBinding

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnterPrivacyPasscodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.choosePrivacyPinView.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit hides the wrong-passcode group, so it only marks the latest failed
                // attempt.
                binding.wrongPassGroup.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        binding.fabArrow.setOnClickListener {
            // An empty field goes to the toast branch at the end instead of being parsed.
            val passcodeLength = binding.choosePrivacyPinView.text.toString().length
            if (passcodeLength > 0) {
                val passcode = Integer.parseInt(binding.choosePrivacyPinView.text.toString())
                if (sharedPreferencesHelper.getPrivacyPasscode() != passcode) {
                    binding.wrongPassGroup.visibility = View.VISIBLE
                } else {
                    // if security question not set, need to set it now
                    if (sharedPreferencesHelper.getRecoveryQuestion().isEmpty()) {
                        startActivity(Intent(this, SecurityQuestionActivity::class.java))
                        finish()
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }

                    // Security question already set. We can open hidden apps panel
                    else {
                        startActivity(Intent(this, HideAppsMainActivity::class.java))
                        finish()
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                }
            } else {
                Toast.makeText(
                    this,
                    "Enter a valid 4 digit passcode",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        binding.answerSecurityQuestion.setOnClickListener {
            answerDialog = AnswerSecurityQuestionDialog()
            // show() commits a fragment transaction on this activity's supportFragmentManager, so
            // the sheet appears over this screen and can finish it when the answer is correct.
            answerDialog!!.show(supportFragmentManager, "")
        }
    }
}
