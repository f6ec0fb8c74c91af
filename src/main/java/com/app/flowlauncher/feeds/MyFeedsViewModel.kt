package com.app.flowlauncher.feeds

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.widgets.WidgetModel
import javax.inject.Inject

class MyFeedsViewModel @Inject constructor(
    private val sharedPreferencesHelper: SharedPreferencesHelper
) : ViewModel() {

    /**
     * The saved widget list, emitted again on every change.
     */
    fun getWidgetsLiveData(): LiveData<List<WidgetModel>> =
        sharedPreferencesHelper.getSelectedAppWidgetsLive()

    /**
     * Moves a widget between two feed positions. The header is at position 0, so position p is
     * entry p - 1 of the saved list; positions outside the list are ignored.
     */
    fun reorderWidgetList(fromAdapterPos: Int, toAdapterPos: Int) {
        // The list is edited in place with removeAt and add.
        val widgets = sharedPreferencesHelper.getSelectedAppWidgetsSync()
        val from = fromAdapterPos - 1
        val to = toAdapterPos - 1
        if (from !in widgets.indices || to !in widgets.indices || from == to) return
        // For example, moving entry 0 to entry 2 in [a, b, c] removes a to give [b, c], then
        // inserts it at 2 to give [b, c, a].
        widgets.add(to, widgets.removeAt(from))
        // The whole reordered list is written back in one call.
        sharedPreferencesHelper.setSelectedAppWidgetsList(widgets)
    }
}
