package com.app.flowlauncher.feeds

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

// SKELETON
class MyFeedsAdapter(
    items: MutableList<MyFeedsItem>,
    private val context: Context,
    private val widgetHost: WidgetHost,
    private val onSettingsClick: () -> Unit,
    private val onWidgetLongClick: (widgetId: Int, position: Int) -> Unit,
    private val onAddWidgetClick: () -> Unit,
    private val onStartDrag: (viewHolder: RecyclerView.ViewHolder) -> Unit,
    private val onEventClick: (eventId: String) -> Unit,
    private val onCalendarClick: () -> Unit,
    private val onDateTimeClick: () -> Unit,
    private val onAddTodoClick: () -> Unit,
    private val onTodoClick: (todo: Todo, position: Int) -> Unit,
    private val onTodoDelete: (position: Int) -> Unit,
    private val onTodoLongClick: (todo: Todo, position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnWidgetViewScrollListener {
        fun onWidgetViewScroll(isScrollable: Boolean)
    }

    val feedsItems: MutableList<MyFeedsItem> = items

    fun setFeedsItems(items: List<MyFeedsItem>) {
        feedsItems.clear()
        feedsItems.addAll(items)
    }

    fun totalScreenTime(totalTime: String) {}
    fun setTopThreeSortedApps(apps: List<Pair<String, Long>>) {}
    fun setTotalPercentageImprovement(percentage: Int) {}
    fun updateMeetings(meetings: List<MeetingModel>) {}
    fun updateTodos(todos: List<Todo>) {}
    fun update(position: Int) {}
    fun setResizingWidgetId(widgetId: Int) {}
    fun setOnWidgetViewScrollListener(listener: OnWidgetViewScrollListener) {}

    override fun getItemCount(): Int = feedsItems.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
