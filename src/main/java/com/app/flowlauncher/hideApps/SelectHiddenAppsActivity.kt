/*
 * Lets the user choose apps to hide, with the full app list in one recycler and the hidden apps
 * shown as wrapping chips with a count in a bottom sheet. Both adapters' callbacks pass an app to
 * SharedPreferencesHelper.setHiddenApps and then redraw from its hiddenApps list, so preferences
 * are the shared state and every view is rebuilt from them. onCreate must create both adapters
 * before onResume uses them to load the full list and refresh the sheet.
 */
package com.app.flowlauncher.hideApps

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.ActivitySelectHiddenAppsBinding
import com.app.flowlauncher.favorites.SelectedAppsListAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import javax.inject.Inject

class SelectHiddenAppsActivity : BaseActivity() {

    private lateinit var binding : ActivitySelectHiddenAppsBinding

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    private lateinit var selectedListAdapter: SelectedAppsListAdapter

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    private lateinit var selectHiddenAppsAdapter: SelectHiddenAppsAdapter

    /**
     * Runs on every return to the screen, so the sheet and full list pick up any change to stored
     * preferences. It reads the full list through a new SharedPreferencesHelper rather than the
     * injected one.
     */
    override fun onResume() {
        super.onResume()
        updateSelectedAppsBottomSheet()
        selectHiddenAppsAdapter.setAllApps(SharedPreferencesHelper(this).allAppsList)
    }

    /**
     * Rebuilds the chips, count text and arrow from the stored hidden list. The click listener is
     * set again on each call, replacing the previous one.
     */
    private fun updateSelectedAppsBottomSheet() {
        val hiddenAppsList = getSelectedAppsList()
        // An empty hidden list shows "0 apps selected" and hides the arrow.
        val selectedApps = hiddenAppsList.size
        selectedListAdapter.updateSelectedAppsList(hiddenAppsList.map { it.labelName.toString() })
        binding.selectedAppsBottomSheetLayout.selectedAppsCount.text =
            "$selectedApps apps selected"
        binding.selectedAppsBottomSheetLayout.upDownArrow.visibility =
            if (selectedApps > 0) View.VISIBLE else View.GONE

        binding.selectedAppsBottomSheetLayout.selectedAppsBottomSheet.setOnClickListener {
            expandCollapseSheet()
            selectedListAdapter.notifyDataSetChanged()
        }
    }

    private fun getSelectedAppsList() : List<AppInfoModel> {
        return sharedPreferencesHelper.hiddenApps
    }

    private fun expandCollapseSheet() {
        // Any state other than expanded, such as collapsed or mid-drag, counts as closed, so a tap
        // expands the sheet. The arrow then points down, meaning the next tap collapses it.
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            binding.selectedAppsBottomSheetLayout.upDownArrow.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_round_keyboard_arrow_down_24
                )
            )
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            binding.selectedAppsBottomSheetLayout.upDownArrow.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_round_keyboard_arrow_up_24
                )
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the slide animation applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectHiddenAppsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bottomSheetBehavior =
            BottomSheetBehavior.from(binding.selectedAppsBottomSheetLayout.selectedAppsBottomSheet)

        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START

        // The chip position indexes a fresh read of hiddenApps, so it matches the chip order only
        // while the chips were built from that same list. The lambda refers to
        // selectHiddenAppsAdapter before it is assigned, which works because it runs only on a
        // click, after onCreate has finished.
        selectedListAdapter = SelectedAppsListAdapter { selectedAppPosition ->
            sharedPreferencesHelper.setHiddenApps(getSelectedAppsList()[selectedAppPosition])
            selectHiddenAppsAdapter.notifyDataSetChanged()
            selectedListAdapter.updateSelectedAppsList(getSelectedAppsList().map { it.labelName.toString() })
            updateSelectedAppsBottomSheet()
        }

        selectedListAdapter.updateSelectedAppsList(getSelectedAppsList().map { it.labelName.toString() })
        binding.selectedAppsBottomSheetLayout.selectedAppsRecycler.layoutManager =
            flexboxLayoutManager
        binding.selectedAppsBottomSheetLayout.selectedAppsRecycler.adapter = selectedListAdapter



        // A tap in the full list passes that app to setHiddenApps and redraws both lists, keeping
        // the sheet in step.
        selectHiddenAppsAdapter = SelectHiddenAppsAdapter {
                appsModel, adapter, position ->
            sharedPreferencesHelper.setHiddenApps(appsModel)
            adapter.notifyDataSetChanged()
            updateSelectedAppsBottomSheet()
        }

        binding.selectHiddenAppsRecycler.adapter = selectHiddenAppsAdapter




        // The tick shares the back path, so it plays the same exit animation.
        binding.tickIcon.setOnClickListener {
            onBackPressed()
        }
    }
}
