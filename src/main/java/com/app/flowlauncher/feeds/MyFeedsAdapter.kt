package com.app.flowlauncher.feeds

import android.appwidget.AppWidgetHostView
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.app.flowlauncher.Constants
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.FeedAppWidgetBinding
import com.app.flowlauncher.databinding.FeedCalendarBinding
import com.app.flowlauncher.databinding.FeedFooterBinding
import com.app.flowlauncher.databinding.FeedHeaderBinding
import com.app.flowlauncher.databinding.FeedScreenTimeBinding
import com.app.flowlauncher.databinding.FeedTodoBinding
import kotlin.math.abs

/**
 * The feed: the header, the saved widgets in their order, and the footer; one row type per
 * MyFeedsItem.
 */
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
) : RecyclerView.Adapter<MyFeedsAdapter.Holder>() {

    /**
     * Receives true while a finger is down on an inner list, including moves, and false on up or
     * cancel.
     */
    interface OnWidgetViewScrollListener {
        fun onWidgetViewScroll(isScrollable: Boolean)
    }

    /**
     * One holder class for every row; onBindViewHolder picks the work to do from the concrete
     * binding class.
     */
    class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The rows; the fragment's drag callback swaps entries in place.
     */
    val feedsItems: MutableList<MyFeedsItem> = items

    /**
     * A separate helper built from the context, not the injected singleton.
     */
    private val sharedPreferencesHelper = SharedPreferencesHelper(context)
    /**
     * The defaults until the setters run: blank total time, no top apps, no improvement text while
     * the percentage is null, and the empty text in the calendar.
     */
    private var totalTime = ""
    private var topApps = listOf<Pair<String, Long>>()
    private var percentage: Int? = null
    private var meetings = listOf<MeetingModel>()
    private var todos = listOf<Todo>()
    /**
     * Null means no row is in resize mode; it is compared with each widget id during binding.
     */
    private var resizingWidgetId: Int? = null
    private var scrollListener: OnWidgetViewScrollListener? = null

    /**
     * Tells the fragment while a finger is on an inner list.
     */
    private val innerTouch = object : RecyclerView.SimpleOnItemTouchListener() {
        // Always returns false, so the inner list keeps every event and the listener only
        // observes.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            scrollListener?.onWidgetViewScroll(
                e.actionMasked != MotionEvent.ACTION_UP && e.actionMasked != MotionEvent.ACTION_CANCEL
            )
            return false
        }
    }

    /**
     * Swaps the content of the same list object in place and does not notify, so the caller must
     * notify the adapter afterwards.
     */
    fun setFeedsItems(items: List<MyFeedsItem>) {
        feedsItems.clear()
        feedsItems.addAll(items)
    }

    fun totalScreenTime(totalTime: String) {
        this.totalTime = totalTime
        refresh<MyFeedsItem.ScreenTimeFlowWidget>()
    }

    fun setTopThreeSortedApps(apps: List<Pair<String, Long>>) {
        topApps = apps
        refresh<MyFeedsItem.ScreenTimeFlowWidget>()
    }

    /**
     * Today's screen time against yesterday's, in percent; positive means more today.
     */
    fun setTotalPercentageImprovement(percentage: Int) {
        this.percentage = percentage
        refresh<MyFeedsItem.ScreenTimeFlowWidget>()
    }

    fun updateMeetings(meetings: List<MeetingModel>) {
        this.meetings = meetings
        refresh<MyFeedsItem.CalendarFlowWidget>()
    }

    fun updateTodos(todos: List<Todo>) {
        this.todos = todos
        refresh<MyFeedsItem.TodoFlowWidget>()
    }

    /**
     * The todo at that index changed or went: the stored list is read again and the todo row
     * redrawn, since a removal moves the rows after it.
     */
    fun update(position: Int) {
        // The position is not used; the whole list is read again from todayTodoList.
        todos = sharedPreferencesHelper.todayTodoList
        refresh<MyFeedsItem.TodoFlowWidget>()
    }

    /**
     * The app widget whose row shows the resize and move handles on its next "update_view".
     */
    fun setResizingWidgetId(widgetId: Int) {
        resizingWidgetId = widgetId
    }

    fun setOnWidgetViewScrollListener(listener: OnWidgetViewScrollListener) {
        scrollListener = listener
    }

    /**
     * inline is needed for the reified T, which makes the runtime item-is-T check possible.
     */
    private inline fun <reified T : MyFeedsItem> refresh() =
        feedsItems.forEachIndexed { i, item -> if (item is T) notifyItemChanged(i, DATA) }

    override fun getItemCount(): Int = feedsItems.size

    /**
     * These numbers must match the cases in onCreateViewHolder, where any type not listed there
     * falls through to the footer.
     */
    override fun getItemViewType(position: Int): Int = when (feedsItems[position]) {
        MyFeedsItem.Header -> 0
        is MyFeedsItem.AppWidget -> 1
        is MyFeedsItem.CalendarFlowWidget -> 2
        is MyFeedsItem.TodoFlowWidget -> 3
        is MyFeedsItem.ScreenTimeFlowWidget -> 4
        MyFeedsItem.Footer -> 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: ViewBinding = when (viewType) {
            // Listeners that do not depend on position are set once when the row is created, not
            // on each bind.
            0 -> FeedHeaderBinding.inflate(inflater, parent, false).apply {
                dateTime.setOnClickListener { onDateTimeClick() }
                settings.setOnClickListener { onSettingsClick() }
            }
            1 -> FeedAppWidgetBinding.inflate(inflater, parent, false)
            2 -> FeedCalendarBinding.inflate(inflater, parent, false).apply {
                calendarTitle.setOnClickListener { onCalendarClick() }
                meetingsRecycler.addOnItemTouchListener(innerTouch)
            }
            3 -> FeedTodoBinding.inflate(inflater, parent, false).apply {
                addTodo.setOnClickListener { onAddTodoClick() }
                todoRecycler.adapter = TodoAdapter(todos.size, onTodoClick, onTodoLongClick)
                todoRecycler.addOnItemTouchListener(innerTouch)
                // A swipe on a task row deletes it; row 0 is the list's header.
                ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
                    0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                ) {
                    override fun getSwipeDirs(rv: RecyclerView, vh: RecyclerView.ViewHolder) =
                        if (vh.adapterPosition == 0) 0 else super.getSwipeDirs(rv, vh)

                    override fun onMove(
                        rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
                    ) = false

                    override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) =
                        onTodoDelete(vh.adapterPosition - 1)
                }).attachToRecyclerView(todoRecycler)
            }
            4 -> FeedScreenTimeBinding.inflate(inflater, parent, false)
            else -> FeedFooterBinding.inflate(inflater, parent, false).apply {
                addWidget.setOnClickListener { onAddWidgetClick() }
            }
        }
        return Holder(binding)
    }

    /**
     * A payload for a drag handle only changes that handle's visibility; any other payload, or
     * none, leads to a full bind.
     */
    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        val handle = holder.itemView.findViewById<View?>(R.id.drag_handle)
        when {
            PAYLOAD_SHOW_DRAG in payloads -> handle?.visibility = View.VISIBLE
            PAYLOAD_POS_UPDATED in payloads -> handle?.visibility = View.GONE
            else -> onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val b = holder.binding) {
            is FeedAppWidgetBinding -> {
                val item = feedsItems[position] as MyFeedsItem.AppWidget
                val id = item.widgetId
                // The hosted view is kept when the first child already shows this widget id, so a
                // refresh or rebind does not recreate it.
                if ((b.widgetContainer.getChildAt(0) as? AppWidgetHostView)?.appWidgetId != id) {
                    b.widgetContainer.removeAllViews()
                    b.widgetContainer.addView(
                        widgetHost.createView(context, id, item.appWidgetProviderInfo).apply {
                            // The hosted view gets its own long-click listener as well as the row
                            // listener set by bindMovable.
                            setOnLongClickListener { onWidgetLongClick(id, holder.adapterPosition); true }
                        }
                    )
                }
                // The saved height is in dp and becomes pixels, for example 200 dp at density 2.0
                // gives 400 px; with no saved height the row wraps its content.
                val height = sharedPreferencesHelper.getSelectedAppWidgetsSync()
                    .find { it.widgetId == id }?.dimensionsInLine
                b.widgetContainer.layoutParams.height =
                    height?.let { Utils.dpToPx(it.toFloat(), context) } ?: ViewGroup.LayoutParams.WRAP_CONTENT
                // Must run before the next lines, because bindMovable hides the drag handle, which
                // is then shown again to match the resize handle.
                bindMovable(holder, id)
                b.resizeHandle.visibility = if (id == resizingWidgetId) View.VISIBLE else View.GONE
                b.dragHandle.visibility = b.resizeHandle.visibility
                // A new listener on each bind, so the drag always starts from fresh values.
                b.resizeHandle.setOnTouchListener(resizer(b.widgetContainer, id))
            }
            is FeedCalendarBinding -> {
                bindMovable(holder, (feedsItems[position] as MyFeedsItem.CalendarFlowWidget).widgetId)
                b.meetingsRecycler.adapter = MeetingsWidgetAdapter(meetings, onEventClick)
                b.emptyText.visibility = if (meetings.isEmpty()) View.VISIBLE else View.GONE
            }
            is FeedTodoBinding -> {
                bindMovable(holder, (feedsItems[position] as MyFeedsItem.TodoFlowWidget).widgetId)
                (b.todoRecycler.adapter as TodoAdapter).setTodos(todos)
            }
            is FeedScreenTimeBinding -> {
                bindMovable(holder, (feedsItems[position] as MyFeedsItem.ScreenTimeFlowWidget).widgetId)
                b.totalTime.text = totalTime
                // One line per app, its name and then the formatted time, in the order received.
                b.topApps.text = topApps.joinToString("\n") {
                    "${it.first}  ${Constants.formatTotalTime(0, it.second, false)}"
                }
                // For example -15 shows "15% less than yesterday"; 0 shows "0% more".
                b.improvement.text = percentage?.let {
                    "${abs(it)}% ${if (it < 0) "less" else "more"} than yesterday"
                } ?: ""
            }
        }
    }

    /**
     * A widget row: long press opens its settings; the drag handle, hidden until asked for,
     * starts a drag when touched.
     */
    private fun bindMovable(holder: Holder, widgetId: Int) {
        holder.itemView.setOnLongClickListener {
            onWidgetLongClick(widgetId, holder.adapterPosition)
            true
        }
        // Every movable row's layout must contain R.id.drag_handle, because findViewById is read
        // here as non-null.
        holder.itemView.findViewById<View>(R.id.drag_handle).apply {
            visibility = View.GONE
            setOnTouchListener { _, e ->
                if (e.actionMasked == MotionEvent.ACTION_DOWN) onStartDrag(holder)
                false
            }
        }
    }

    /**
     * Dragging the resize handle changes the row's height; on release the height (in dp) is saved
     * with the widget, which rebuilds the feed, and resize mode ends.
     */
    private fun resizer(container: View, widgetId: Int) = object : View.OnTouchListener {
        // Kept per listener, so each bound row tracks its own gesture.
        var downY = 0f
        var startHeight = 0

        override fun onTouch(v: View, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downY = e.rawY
                    startHeight = container.height
                    // Replaces WRAP_CONTENT with the actual pixel height so the move steps start
                    // from the real size.
                    container.layoutParams.height = startHeight
                    // Keeps the parent list from treating the drag as a scroll.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    container.layoutParams.height =
                        maxOf(Utils.dpToPx(48f, context), (startHeight + e.rawY - downY).toInt())
                    container.requestLayout()
                }
                MotionEvent.ACTION_UP -> {
                    // Only a lift saves; a cancelled gesture leaves resize mode on and the height
                    // unsaved.
                    resizingWidgetId = null
                    // Pixels are converted back to dp and truncated: 401 px at density 2.0 is
                    // saved as 200 dp.
                    sharedPreferencesHelper.setSelectedAppWidgetDimensions(
                        widgetId,
                        (container.layoutParams.height / context.resources.displayMetrics.density).toInt()
                    )
                }
            }
            // Consumes every event on the handle, so the row behind it never sees the gesture.
            return true
        }
    }

    companion object {
        /**
         * PAYLOAD_SHOW_DRAG and PAYLOAD_POS_UPDATED must be sent by callers as notifyItemChanged
         * payloads; DATA is only used by refresh.
         */
        const val PAYLOAD_SHOW_DRAG = "payload_show_drag"
        const val PAYLOAD_POS_UPDATED = "pos_updated"
        private const val DATA = "data"
    }
}
