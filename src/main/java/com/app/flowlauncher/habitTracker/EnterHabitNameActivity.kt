/*
 * Collects a habit name and shows a live count of its trimmed length against a limit of 20. On the
 * next button, a valid trimmed name is passed as the "habitName" extra to
 * SelectHabitCategoryActivity, and this screen finishes so going back skips it. An empty or
 * too-long name keeps the user here with a toast.
 */
package com.app.flowlauncher.habitTracker

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.databinding.ActivityHabitNameLayoutBinding

class EnterHabitNameActivity : BaseActivity()  {

    private lateinit var binding: ActivityHabitNameLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHabitNameLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)


        binding.habitNameEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
              // The counter counts the trimmed text, the same way the click check does, so "  run
              // " shows 3/20.
              val currentLength = s.toString().trim().length
                binding.counterTv.text = "$currentLength/20"
            }

        })
        binding.nextPlayBtn.setOnClickListener {
            val habitName = binding.habitNameEditText.text.toString().trim()

            // Input of only spaces trims to empty and ends up in the "Enter Habit name" branch.
            if(habitName.isNotEmpty()){
                // Exactly 20 characters passes; 21 shows the toast.
                if(habitName.length <= 20) {
                    val selectHabitTypeIntent = Intent(this@EnterHabitNameActivity, SelectHabitCategoryActivity::class.java)
                    selectHabitTypeIntent.putExtra("habitName", habitName)
                    startActivity(selectHabitTypeIntent)
                    finish()
                }else{
                    Toast.makeText(this@EnterHabitNameActivity, "Habit name should be less than 20 chars", Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(this@EnterHabitNameActivity, "Enter Habit name", Toast.LENGTH_SHORT).show()

            }
        }


    }
}
