/*
 * Collects an answer to a recovery question and, when it is not blank, saves it through the
 * preferences helper and moves on to the hidden-apps screen. A blank answer only shows a toast and
 * leaves the user on this screen.
 */
package com.app.flowlauncher.hideApps

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.ActivitySecurityQuestionBinding
import javax.inject.Inject

class SecurityQuestionActivity : BaseActivity() {
    private lateinit var binding: ActivitySecurityQuestionBinding

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    /**
     * Reverse slide, matching the forward transition used when this screen is opened.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySecurityQuestionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.fabArrow.setOnClickListener {
            // Trimming before the check means an answer made only of spaces counts as empty and is
            // rejected.
            val result = binding.recoveryQuestionAnswer.text?.trim()
            if (!TextUtils.isEmpty(result.toString())) {
                // we will store security question answer as raw string in sharedPreferences
                sharedPreferencesHelper.setRecoveryQuestion(result.toString())
                startActivity(Intent(this, HideAppsMainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                // Finishing removes this screen from the back stack, so pressing back on the
                // hidden-apps screen does not return to the question.
                finish()
            } else Toast.makeText(
                this,
                "Please enter a valid answer",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
