/*
 * onCreateView creates the binding and onDestroyView drops it, so binding may be read only between
 * those two calls. onViewCreated sets up touch handling, the meetings observer and the nav clicks
 * once. onResume rebuilds the widget, the nav icons and the favorites from SharedPreferencesHelper
 * every time, then asks RetrieveViewModel to reload calendar events. Those events come back
 * through the observed LiveData into meetingTextView.
 */
package com.app.flowlauncher.homeScreen

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Bundle
import android.provider.MediaStore
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.app.flowlauncher.Customization.CustomizationActivity
import com.app.flowlauncher.Customization.HomeGestureListener
import com.app.flowlauncher.R
import com.app.flowlauncher.RetrieveViewModel
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.TextViewMedium
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.allApps.BaseFragment
import com.app.flowlauncher.databinding.FragmentHomeBinding
import com.app.flowlauncher.feeds.MeetingModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject

/**
 * The home page: the chosen widget style with the next meeting, the favorite apps, and the chosen
 * nav icons (phone, all apps, camera); a double tap locks the screen. Choices are re-read on resume.
 */
class HomeFragment : BaseFragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var gestureListener: HomeGestureListener

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so it is not shared with the
     * other pages.
     */
    private val viewModel: RetrieveViewModel by lazy {
        ViewModelProvider(this)[RetrieveViewModel::class.java]
    }

    /**
     * Points into the widget layout inflated on each resume. It is null before the first resume
     * and after the view is destroyed, and in that case showNextMeeting has nothing to write to.
     */
    private var meetingTextView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gestureListener.fragmentManager = childFragmentManager
        val gestureDetector = GestureDetector(requireContext(), gestureListener)
        binding.root.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            // Returning true consumes every touch on the root, so the detector receives the whole
            // gesture from the first down event through a double tap.
            true
        }

        // The observer is tied to the view lifecycle, so updates stop reaching the view once it is
        // destroyed.
        viewModel.getGetMeetingsLiveData().observe(viewLifecycleOwner) { showNextMeeting(it) }

        binding.navPhone.setOnClickListener { open(Intent(Intent.ACTION_DIAL)) }
        // HOME_PAGE + 1 is page 2, the all-apps page and the last of HomeActivity's three pages.
        binding.navApps.setOnClickListener {
            (activity as HomeActivity).binding.homePager.currentItem = HomeActivity.HOME_PAGE + 1
        }
        // If no camera app answers this intent, open catches the failure.
        binding.navCamera.setOnClickListener { open(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) }
    }

    override fun onResume() {
        super.onResume()
        val widgetTypes = HomeEventWellBeingWidgetTypes.values()
        // The style is saved as the enum constant's name. An unset or unknown name falls back to
        // the first style, MINIMAL.
        val widgetType = widgetTypes.firstOrNull { it.name == sharedPreferencesHelper.homeWidgetType } ?: widgetTypes[0]
        // The container is cleared first because the inflate below adds another layout to it on
        // every resume.
        binding.homeWidgetContainer.removeAllViews()
        // Inflating with attachToRoot true returns the container, so findViewById searches the
        // layout that was just added.
        meetingTextView = layoutInflater.inflate(widgetType.layoutId, binding.homeWidgetContainer, true)
            .findViewById(R.id.text_view)
        // Requests fresh events. The result arrives through the LiveData observed in
        // onViewCreated.
        viewModel.getCalenderEvents()

        // NAV_ICONS maps a saved index to three drawables for phone, apps and camera. An index
        // missing from the map falls back to entry 0, and getValue throws if entry 0 is missing as
        // well.
        val icons = CustomizationActivity.NAV_ICONS[sharedPreferencesHelper.navIconSelected]
            ?: CustomizationActivity.NAV_ICONS.getValue(0)
        // Each drawable goes above its label; the zeros leave the other three sides empty.
        binding.navPhone.setCompoundDrawablesWithIntrinsicBounds(0, icons.first, 0, 0)
        binding.navApps.setCompoundDrawablesWithIntrinsicBounds(0, icons.second, 0, 0)
        binding.navCamera.setCompoundDrawablesWithIntrinsicBounds(0, icons.third, 0, 0)

        // Rebuilt from the saved list on every resume, so edits made on other screens show up on
        // return.
        binding.favoritesLayout.removeAllViews()
        // 8 dp above and below each label, converted to pixels for this screen's density.
        val padding = Utils.dpToPx(8f, requireContext())
        sharedPreferencesHelper.favoritesApps.forEach { app ->
            binding.favoritesLayout.addView(TextViewMedium(requireContext()).apply {
                setTextAppearance(R.style.HomeText)
                setPadding(0, padding, 0, padding)
                text = app.labelName
                setOnClickListener { launch(app) }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        meetingTextView = null
        _binding = null
    }

    /**
     * Favorites are stored with their labels, so a package change leaves nothing to redraw.
     */
    override fun updateShared(changedPackageName: String) {}

    /**
     * Meetings are today's events that have not ended, the next one first.
     */
    private fun showNextMeeting(meetings: List<MeetingModel>?) {
        // A null or empty list shows the fallback text. For a first meeting with title Standup and
        // time 10:00, it shows Standup at 10:00.
        meetingTextView?.text = meetings?.firstOrNull()?.let { "${it.title} at ${it.time}" }
            ?: "No more meetings today"
    }

    private fun launch(app: AppInfoModel) {
        // Starting through LauncherApps with the saved handle opens an app in the profile it was
        // saved from. A favorite with no handle gets the one from UserHandle().
        requireContext().getSystemService(LauncherApps::class.java).startMainActivity(
            ComponentName(app.activityInfoPackageName.toString(), app.name.toString()),
            (app.userHandle ?: UserHandle()).realHandle, null, null
        )
    }

    private fun open(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The exception is recorded instead of thrown, so a tap that no app can answer does
            // nothing visible.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
