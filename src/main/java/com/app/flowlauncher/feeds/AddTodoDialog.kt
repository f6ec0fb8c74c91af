package com.app.flowlauncher.feeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.allApps.AnalyticsConstants
import com.app.flowlauncher.databinding.TodoDialogLayoutBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class AddTodoDialog : BottomSheetDialogFragment() {

    private lateinit var binding: TodoDialogLayoutBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val analytics = Firebase.analytics
        val sharedPref= SharedPreferencesHelper(requireContext())
        binding = TodoDialogLayoutBinding.inflate(inflater, container, false)

        // A missing key yields -1, which fails the range check below, so the field starts empty.
        val editablePosition = arguments?.takeIf {
            it.containsKey(EDITABLE_POSITION)
        }?.getInt(EDITABLE_POSITION) ?: -1

        val todoList = sharedPref.todayTodoList

        // With three stored items, position 2 prefills the third task, while 5 or -1 leaves the
        // field blank.
        if (editablePosition in 0 until todoList.size) {
            val todoItem = todoList[editablePosition]
            binding.notesEditText.setText(todoItem.task)
        }

        binding.notesEditText.requestFocus()

        binding.saveButton.setOnClickListener {
            when {
                // Empty text makes the save button do nothing, and the sheet stays open.
                binding.notesEditText.text.isNullOrEmpty() -> {

                }
                else -> {
                    // Unlike the -1 default above, an absent key leaves position null here, and
                    // that null goes unchanged to setTodayTodoList.
                    val position = arguments?.takeIf {
                        it.containsKey(EDITABLE_POSITION)
                    }?.getInt(EDITABLE_POSITION)


                    SharedPreferencesHelper(requireContext()).setTodayTodoList(
                        Todo(binding.notesEditText.text.toString(), false), position
                    )
                    dismiss()
                    analytics.logEvent(
                        AnalyticsConstants.Events.TASKS,
                        bundleOf(AnalyticsConstants.Properties.ADDED to AnalyticsConstants.Properties.TRUE)
                    )
                }
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Focus is requested again on resume, so returning to the sheet puts the cursor back in
        // the text field.
        binding.notesEditText.requestFocus()
    }

    companion object {

        private const val EDITABLE_POSITION = "EDITABLE_POSITION"

        /**
         * Every dialog built here carries the EDITABLE_POSITION key, so the null path above
         * applies only to instances created some other way.
         */
        fun newInstance(editablePos: Int): AddTodoDialog {

            return AddTodoDialog().apply {
                arguments = bundleOf(EDITABLE_POSITION to editablePos)
            }
        }


    }
}
