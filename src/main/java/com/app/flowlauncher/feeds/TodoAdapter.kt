/*
 * Shows a "Tasks" header followed by one row per to-do in a RecyclerView, with adapter position 0
 * reserved for the header and every later position mapped to a list index one lower. The row count
 * comes from listSize, which starts at the constructor's size and is replaced by setTodos. Each
 * item bind rereads today's list from SharedPreferencesHelper and draws the text and checkbox
 * state from it. Taps and long presses on a row hand the to-do and its list index to the two
 * callbacks passed in, so the caller decides what they change.
 */
package com.app.flowlauncher.feeds

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.TodoHeaderLayoutBinding
import com.app.flowlauncher.databinding.TodoItemLayoutBinding

class TodoAdapter(val size: Int = 0, val onClicked: (todo : Todo, position : Int) -> Unit,val onLongClick: (todo : Todo, position: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listSize = size
    private lateinit var todoList : List<Todo>

    /**
     * View type 0 is the header and 1 is an item; onCreateViewHolder picks the layout by these
     * same two values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    /**
     * Adds one slot for the header, so three to-dos give 4 rows.
     */
    override fun getItemCount(): Int = listSize + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TodoHeaderViewHolder) {
            holder.bind()
        } else if (holder is TodoItemViewHolder) {
            // Shifts past the header, so adapter position 1 binds list index 0.
            holder.bind(position - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) { //means header
            val binding =
                TodoHeaderLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = TodoHeaderViewHolder(binding)
        } else
        { //list items
            val binding =
                TodoItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = TodoItemViewHolder(binding)
        }
        return holder
    }

    /**
     * Replaces the list and the count together, then redraws every row because no finer change
     * notification is sent.
     */
    fun setTodos(todo: List<Todo>){
        todoList = todo
        listSize = todo.size
        notifyDataSetChanged()
    }

    inner class TodoHeaderViewHolder(val binding: TodoHeaderLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.todayTextView.text = "Tasks"
        }
    }

    inner class TodoItemViewHolder(val binding: TodoItemLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position : Int) {
            // Reloads the stored list on each bind and overwrites whatever setTodos supplied, so
            // rows show what SharedPreferencesHelper holds at bind time.
            todoList = SharedPreferencesHelper(binding.root.context).getTodayTodoList()
            binding.todoText.text = todoList[position].task
            if(todoList[position].isCompleted){
                binding.selectableCheckboxView.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.ic_check_box_selected
                    )
                )
                binding.todoText.paintFlags =
                    binding.todoText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            else
            {
                    binding.selectableCheckboxView.setImageDrawable(
                        ContextCompat.getDrawable(
                            binding.root.context,
                            R.drawable.ic_checkbox_unchecked
                        )
                    )
                // Holders are recycled, so a row that was struck through must be reset here; only
                // strike-through is cleared.
                binding.todoText.paintFlags =
                    binding.todoText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            // The text, the whole row and the checkbox share one handler. The index is captured at
            // bind time, and the long-press listener returns true so the press is consumed.
            listOf<View>(binding.todoText,binding.root,binding.selectableCheckboxView).forEach{
                it.setOnClickListener {
                    onClicked(todoList[position],position)
                }
                it.setOnLongClickListener {
                    onLongClick(todoList[position],position)
                    true
                }
            }
        }
    }
}
