package com.app.flowlauncher.homeScreen

import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.Constants
import com.app.flowlauncher.Customization.CustomizationActivity
import com.app.flowlauncher.Customization.HomeGestureListener
import com.app.flowlauncher.RetrieveViewModel
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.allApps.AnalyticsConstants
import com.app.flowlauncher.allApps.BaseFragment
import com.app.flowlauncher.billing.BillingViewModel
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.FragmentMyFeedsBinding
import com.app.flowlauncher.feeds.AddTodoDialog
import com.app.flowlauncher.feeds.ItemClickListener
import com.app.flowlauncher.feeds.MyFeedsAdapter
import com.app.flowlauncher.feeds.MyFeedsItem
import com.app.flowlauncher.feeds.MyFeedsViewModel
import com.app.flowlauncher.feeds.Todo
import com.app.flowlauncher.feeds.WidgetEditDialog
import com.app.flowlauncher.settings.SettingsActivity
import com.app.flowlauncher.widgets.WidgetPremiumNudgeDialog
import com.app.flowlauncher.widgets.WidgetsListingDialog
import com.app.flowlauncher.widgets.WidgetsService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Also the adapter's scroll listener for widget views, which is why it implements
 * OnWidgetViewScrollListener.
 */
class MyFeedsFragment() : BaseFragment(), MyFeedsAdapter.OnWidgetViewScrollListener {

    /**
     * Holds the binding only between onCreateView and onDestroyView. Reading binding outside that
     * span throws, because the getter force-unwraps.
     */
    private var _binding: FragmentMyFeedsBinding? = null
    private val binding get() = _binding!!

    /**
     * Last value the adapter reported through onWidgetViewScroll.
     */
    private var isInnerRecyclerViewScrollable = false

    @Inject
    lateinit var gestureListener: HomeGestureListener

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var myFeedsViewModel: MyFeedsViewModel
    private lateinit var billingViewModel: BillingViewModel

    @Inject
    lateinit var widgetsService: WidgetsService

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    private lateinit var adapter: MyFeedsAdapter

    private lateinit var mUsageStatsManager: UsageStatsManager

    /**
     * Packages passed to the usage-event loads. onViewCreated adds the launcher's own package
     * before onResume triggers those loads.
     */
    private val excludePackages = ArrayList<String>()

    /**
     * Created on first use and scoped to this fragment, with the default provider and no injected
     * factory.
     */
    private val viewModel: RetrieveViewModel by lazy {
        ViewModelProvider(this)[RetrieveViewModel::class.java]
    }

    /**
     * Formatted total usage, kept so it can be handed to the adapter.
     */
    private var totalScreenTime = ""
    val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    private lateinit var todoDialog: AddTodoDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models come from the injected factory, so viewModelFactory must already be
        // injected when this line runs.
        myFeedsViewModel =
            ViewModelProvider(this, viewModelFactory)[MyFeedsViewModel::class.java]
        billingViewModel =
            ViewModelProvider(this, viewModelFactory)[BillingViewModel::class.java]
        billingViewModel.canPurchase("NONE")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent container. The binding lives until onDestroyView clears it.
        _binding = FragmentMyFeedsBinding.inflate(layoutInflater)

        // Listening starts in onCreateView and stops in onDestroyView, so the widget host receives
        // updates while the view exists, a recreated view included.
        widgetsService.widgetsHost.startListening()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with startListening in onCreateView, so the host stops receiving updates once the
        // view is gone.
        widgetsService.widgetsHost.stopListening()
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Only a non-empty usage list updates the page. Its total is formatted for the adapter,
        // and the same list is sent on to compute the top apps.
        viewModel.getDisplayUsageEventsList()?.observe(viewLifecycleOwner) { usageEventsList ->
            if (!usageEventsList.isNullOrEmpty()) {
                totalScreenTime =
                    Constants.formatTotalTime(0, Constants.findTotalUsage(usageEventsList), false)

                adapter.totalScreenTime(totalScreenTime)
                viewModel.getTop3UsedApps(usageEventsList)
            }
        }

        viewModel.topThreeUsedAppsLiveData().observe(viewLifecycleOwner) {
            // Sorts the pairs by their second value, highest first, and keeps three. For example,
            // (a,5),(b,9),(c,2),(d,7) becomes b, d, a.
            val sorted = it.toList().sortedByDescending { it.second }
            adapter.setTopThreeSortedApps(sorted.take(3))
        }

        viewModel.getPercentageImp()?.observe(viewLifecycleOwner) {
            adapter.setTotalPercentageImprovement(it)
        }

        viewModel.getGetMeetingsLiveData().observe(viewLifecycleOwner) {
            adapter.updateMeetings(it)
        }

        // These loads run on every resume. They use mUsageStatsManager and excludePackages, which
        // onViewCreated sets up before the first onResume.
        viewModel.getCalenderEvents()

        viewModel.triggerEvents(mUsageStatsManager, excludePackages)
        // Usage is loaded for yesterday as well as today.
        viewModel.triggerEventsForYesterday(mUsageStatsManager, excludePackages)

        firebaseAnalytics.logEvent(AnalyticsConstants.Events.MY_FEEDS) {
            param(
                AnalyticsConstants.Properties.OPENED,
                AnalyticsConstants.Properties.TRUE
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning true consumes the long press on the root layout, so it goes no further; it is
        // only logged.
        binding.rootLayout.setOnLongClickListener {
            Log.i("Vibrate", "Widgets")

            true
        }

        // Loads app widget details in a coroutine tied to the fragment's lifecycle, without
        // blocking view setup.
        lifecycleScope.launch {
            widgetsService.getAllAppsWidgetsDetails()
        }

        mUsageStatsManager =
            requireContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

        excludePackages.add(Constants.findLauncher(context))

        // The adapter starts with only the header and footer, so the first and last positions are
        // fixed before any widgets arrive.
        val unifiedList = mutableListOf<MyFeedsItem>(
            MyFeedsItem.Header,
            MyFeedsItem.Footer
        )

        // Each lambda routes an adapter event to a method below. The order must match
        // MyFeedsAdapter's constructor parameters.
        adapter = MyFeedsAdapter(
            unifiedList,
            application.applicationContext,
            widgetsService.widgetsHost,
            { openSettings() },
            { widgetId: Int, position: Int -> openWidgetSettings(widgetId, position) },
            { openWidgetListing() },
            { viewHolder -> startDrag(viewHolder) },
            { eventId -> onEventClicked(eventId) },
            { onCalClicked() },
            { dateTimeWidgetClicked() },
            { addTodo() },
            { todo, position -> completeTodo(todo, position) },
            { position -> deleteTodo(position) },
            { _, position -> editTodo(position) }
        )

        // The whole list is rebuilt on each emission. A negative widgetId marks a built-in flow
        // widget; a negative id matching none of the three constants adds nothing.
        myFeedsViewModel.getWidgetsLiveData().observe(viewLifecycleOwner) {
            val unifiedList = mutableListOf<MyFeedsItem>(
                MyFeedsItem.Header,
            )

            for ((currentPosition, widget) in it.withIndex()) {
                val widgetId = widget.widgetId
                if (widgetId < 0) {
                    when (widgetId) {
                        WidgetsService.EVENTS_WIDGET_ID -> unifiedList.add(
                            MyFeedsItem.CalendarFlowWidget(
                                WidgetsService.EVENTS_WIDGET_ID
                            )
                        )

                        WidgetsService.TODO_WIDGET_ID -> unifiedList.add(
                            MyFeedsItem.TodoFlowWidget(
                                WidgetsService.TODO_WIDGET_ID
                            )
                        )

                        WidgetsService.SCREEN_TIME_WIDGET_ID -> unifiedList.add(
                            MyFeedsItem.ScreenTimeFlowWidget(
                                WidgetsService.SCREEN_TIME_WIDGET_ID
                            )
                        )
                    }
                } else {
                    // An app widget is shown only if its provider info resolves; otherwise it is
                    // silently dropped.
                    val appWidgetProviderInfo =
                        widgetsService.getWidgetProviderInfoFromWidgetId(widgetId = widgetId)
                    if (appWidgetProviderInfo != null) {
                        // currentPosition is the index in the stored widget list, not in
                        // unifiedList. For example, with stored [events, app 12], app 12 gets
                        // currentPosition 1 but sits at list index 2, after the header.
                        unifiedList.add(
                            MyFeedsItem.AppWidget(
                                appWidgetProviderInfo,
                                widgetId,
                                currentPosition
                            )
                        )
                    }
                }
            }
            unifiedList.add(MyFeedsItem.Footer)

            adapter.setFeedsItems(unifiedList)
            // A full refresh is used because the list is replaced wholesale.
            adapter.notifyDataSetChanged()
        }

        binding.feedsRecyclerView.adapter = adapter

        // Long-press drag is turned off in the callback, so drags start only through startDrag
        // from the adapter.
        itemTouchHelper.attachToRecyclerView(binding.feedsRecyclerView)

        adapter.setOnWidgetViewScrollListener(this)

        SharedPreferencesHelper(binding.root.context).getTodayTodoLive()
            .observe(viewLifecycleOwner) {
                var todoList = listOf<Todo>()
                if (it != "") {
                    val type = object : TypeToken<List<Todo>>() {}.type
                    todoList = Gson().fromJson(it, type)
                }
                adapter.updateTodos(todoList)
            }
    }

    /**
     * Stores the flag the adapter reports.
     */
    override fun onWidgetViewScroll(isScrollable: Boolean) {
        isInnerRecyclerViewScrollable = isScrollable
    }

    override fun updateShared(changedPackageName: String) {
    }

    /**
     * Called from the adapter's drag-handle callback; this is the only way a drag begins.
     */
    private fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    fun updateFeedsOrder(currentPos: Int, targetPos: Int) {
        Log.i("DRAGG", "$currentPos $targetPos")
        // Passes raw adapter positions, where the header is index 0, with no offset removed.
        myFeedsViewModel.reorderWidgetList(currentPos, targetPos)
    }

    private fun openSettings() {
        startActivity(Intent(requireContext(), SettingsActivity::class.java))
        firebaseAnalytics.logEvent(AnalyticsConstants.Events.SETTINGS) {
            param(AnalyticsConstants.Properties.SOURCE, AnalyticsConstants.Events.MY_FEEDS)
        }
    }

    private fun openWidgetSettings(widgetId: Int, position: Int) {
        // openWidgetSettings opens the edit dialog for one widget. Its callbacks capture the
        // widgetId and the list position from when the dialog opened.
        Utils.vibrate(binding.root)
        activity?.let { activity ->
            activity.supportFragmentManager.let { supportFragmentManager ->
                val editDialog = WidgetEditDialog().also { dialog ->
                    dialog.setItemClickListener(object : ItemClickListener {
                        override fun addWidgetsClicked() {
                            dialog.dismiss()
                            val widgetsListing = WidgetsListingDialog()
                            widgetsListing.show(supportFragmentManager, "")
                        }

                        override fun customiseClicked() {
                            dialog.dismiss()
                            startActivity(
                                Intent(
                                    this@MyFeedsFragment.activity,
                                    CustomizationActivity::class.java
                                )
                            )
                        }

                        override fun removeClicked() {
                            // Only the stored selection changes here. The dialog stays open, and
                            // the list is not refreshed directly.
                            sharedPreferencesHelper.removeSelectedAppWidget(widgetId)
                        }

                        override fun resizeClicked(resizeWidgetId: Int) {
                            // Built-in widgets (negative ids) only get a partial rebind that shows
                            // the drag handle. App widgets are marked as resizing in the adapter,
                            // then rebound with the "update_view" payload.
                            if (resizeWidgetId < 0) {
                                adapter.notifyItemChanged(
                                    position,
                                    MyFeedsAdapter.PAYLOAD_SHOW_DRAG
                                )
                            } else {
                                adapter.setResizingWidgetId(resizeWidgetId)
                                adapter.notifyItemChanged(position, "update_view")
                            }
                        }
                    }, widgetId)
                }
                editDialog.show(supportFragmentManager, "")
            }
        }
    }

    /**
     * Created when the fragment is constructed, before any view exists. Its callbacks read
     * adapter, which is only set in onViewCreated; they are safe to run only once a drag can
     * start, after setup.
     */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        // Shared across callbacks for a single drag: where it began and the last accepted target.
        var startPos = -1
        var targetPos = -1

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Both values are reset here, so a drag that never moves ends with targetPos equal to
            // startPos.
            startPos = viewHolder.adapterPosition
            targetPos = startPos
            // Header and footer cannot be dragged
            if (startPos == 0 || startPos == recyclerView.adapter?.itemCount?.minus(1))
                return makeMovementFlags(
                    0, 0
                )
            // Vertical drag only. Swipe flags are 0, so onSwiped never has work to do.
            return makeMovementFlags(
                ItemTouchHelper.UP or
                        ItemTouchHelper.DOWN, 0
            )
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val oldPos = viewHolder.adapterPosition
            val newPos = target.adapterPosition
            // Moving onto the first or last slot is refused, so header and footer stay in place.
            // For example, with 5 items, target 0 or 4 is rejected.
            if (newPos == 0 || newPos == recyclerView.adapter?.itemCount?.minus(1)) return false
            targetPos = newPos
            // The adapter's backing list is swapped in step with notifyItemMoved. Each onMove
            // handles one neighbouring step, so a long drag is a chain of swaps.
            Collections.swap(adapter.feedsItems, oldPos, newPos)
            recyclerView.adapter?.notifyItemMoved(oldPos, newPos)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onMoved(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        }

        // An IDLE state marks the end of a drag. Whatever startPos and targetPos hold is then
        // persisted: if a drag began at 2 and onMove last accepted 4, updateFeedsOrder(2, 4) runs.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                updateFeedsOrder(startPos, targetPos)
                // Rebinds the dropped item at its final position with the position-updated
                // payload.
                adapter.notifyItemChanged(targetPos, MyFeedsAdapter.PAYLOAD_POS_UPDATED)
            }
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ) {
            super.clearView(recyclerView, viewHolder)
        }

    })

    private fun dateTimeWidgetClicked() {
        try {
            // Opens the system alarms screen in a new task.
            Intent(AlarmClock.ACTION_SHOW_ALARMS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        } catch (e: Exception) {
            // If no app handles the intent, or the start fails, the exception is only recorded;
            // the user sees nothing.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun onCalClicked() {
        try {
            val currentTime = System.currentTimeMillis()
            // Builds the calendar content URI with "time" and the current time in milliseconds
            // appended, so the calendar opens at now.
            val builder = CalendarContract.CONTENT_URI.buildUpon()
            builder.appendPath("time")
            ContentUris.appendId(builder, currentTime)
            val intent = Intent(Intent.ACTION_VIEW).setData(builder.build())
            startActivity(intent)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun onEventClicked(eventId: String) {
        try {
            // A non-numeric eventId throws when converted to Long. That case, like a failed start,
            // ends in the toast below.
            val uri = ContentUris.withAppendedId(
                CalendarContract.Events.CONTENT_URI,
                eventId.toLong()
            )
            val intent = Intent(Intent.ACTION_VIEW)
                .setData(uri)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Event not found", Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun openWidgetListing() {
        Utils.vibrate(binding.root)
        lifecycleScope.launch {
            // Runs in a coroutine because these checks are called from lifecycleScope. Premium
            // users always get the listing; others get it only below 4 selected widgets. With 3
            // selected the listing opens, and with 4 the premium nudge does.
            if (billingViewModel.isPremiumUser() ||
                sharedPreferencesHelper.getSelectedAppWidgetsSync().size < 4
            ) {
                activity?.supportFragmentManager?.let {
                    val widgetDialog = WidgetsListingDialog()
                    widgetDialog.show(it, "")
                }
            } else {
                activity?.supportFragmentManager?.let {
                    WidgetPremiumNudgeDialog().show(it, "")
                }
            }
        }
    }

    private fun addTodo() {
        todoDialog = AddTodoDialog()
        activity?.supportFragmentManager?.let {
            todoDialog.show(it, "")
        }
        firebaseAnalytics.logEvent(AnalyticsConstants.Events.TASKS) {
            param(
                AnalyticsConstants.Properties.OPENED, AnalyticsConstants.Properties.TRUE
            )
        }
    }

    private fun completeTodo(todo: Todo, position: Int) {
        SharedPreferencesHelper(requireContext()).setTodayTodoList(
            todo.copy(isCompleted = todo.isCompleted.not()),
            position
        )
        adapter.update(position)
        firebaseAnalytics.logEvent(AnalyticsConstants.Events.TASKS) {
            param(
                AnalyticsConstants.Properties.COMPLETED, AnalyticsConstants.Properties.TRUE
            )
        }
    }

    private fun deleteTodo(position: Int) {
        SharedPreferencesHelper(requireContext()).deleteTodoList(position)
        adapter.update(position)
        firebaseAnalytics.logEvent(AnalyticsConstants.Events.TASKS) {
            param(
                AnalyticsConstants.Properties.DELETED, AnalyticsConstants.Properties.TRUE
            )
        }
    }

    private fun editTodo(position: Int) {
        todoDialog = AddTodoDialog.newInstance(position)
        activity?.supportFragmentManager?.let {
            todoDialog.show(it, "")
        }
    }

}
