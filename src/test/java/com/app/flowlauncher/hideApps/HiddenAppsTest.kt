/*
 * Covers the hidden-apps feature in three flows. Setup goes through choosing a passcode,
 * confirming it and answering the recovery question, each step moving on through opened, and ends
 * on the empty hidden-apps screen. Selection ticks apps in SelectHiddenAppsActivity, which is
 * built from the stored all-apps list, and a new HideAppsMainActivity then lists and launches the
 * one left ticked. Unlocking checks a stored passcode and then the recovery answer, which leads on
 * to choosing a new passcode.
 */
package com.app.flowlauncher.hideApps

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.opened
import com.app.flowlauncher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HiddenAppsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesHelper(app)

    /**
     * Each of these screens takes its input from one field and moves on through the fab_arrow
     * button.
     */
    private fun Activity.submit(field: Int, text: String) {
        findViewById<TextView>(field).text = text
        findViewById<View>(R.id.fab_arrow).performClick()
    }

    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun passcodeAndAnswerAreSetUpBeforeTheEmptyHiddenAppsScreen() {
        val choose = Robolectric.buildActivity(ChoosePrivacyPasscodeActivity::class.java).setup().get()
        // Three digits are refused; a four-digit code moves on.
        choose.submit(R.id.choose_privacy_pin_view, "123")
        assertEquals("Enter a 4 digit passcode", ShadowToast.getTextOfLatestToast())
        choose.submit(R.id.choose_privacy_pin_view, "1234")

        val confirm = opened(choose, ConfirmYourPasscodeActivity::class.java)
        // An empty entry and a different code both get the mismatch toast.
        confirm.submit(R.id.choose_privacy_pin_view, "")
        assertEquals("Passcode doesn't match. Try again", ShadowToast.getTextOfLatestToast())
        confirm.submit(R.id.choose_privacy_pin_view, "4321")
        assertEquals("Passcode doesn't match. Try again", ShadowToast.getTextOfLatestToast())
        confirm.submit(R.id.choose_privacy_pin_view, "1234")

        val question = opened(confirm, SecurityQuestionActivity::class.java)
        // A blank answer is refused. The answer is stored trimmed, and the passcode as the Int
        // 1234.
        question.submit(R.id.recovery_question_answer, " ")
        assertEquals("Please enter a valid answer", ShadowToast.getTextOfLatestToast())
        question.submit(R.id.recovery_question_answer, " Rex ")
        assertEquals(listOf(1234, "Rex"), listOf(prefs.getPrivacyPasscode(), prefs.getRecoveryQuestion()))

        val main = opened(question, HideAppsMainActivity::class.java)
        // The empty screen shows the placeholder and add button and hides the list and add icon.
        assertEquals(listOf(true, true, false, false),
            listOf(R.id.hidden_apps_placeholder, R.id.add_hidden_apps_btn, R.id.hidden_apps_recycler_view, R.id.add_icon).map { visible(main, it) })
    }

    @Test
    fun tickedAppsAreHiddenListedAndLaunched() {
        // Each fake app gets a main activity with a launcher filter so it can be started by
        // component; name carries the activity class.
        val apps = listOf("Alpha", "Beta", "Gamma").map {
            val pkg = "com.test.${it.lowercase()}"
            val component = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            AppInfoModel(pkg, pkg, it, name = component.className)
        }
        prefs.setAllAppsList(apps)

        val select = Robolectric.buildActivity(SelectHiddenAppsActivity::class.java).setup().get()
        val rows = select.findViewById<RecyclerView>(R.id.select_hidden_apps_recycler)
        val badges = select.findViewById<RecyclerView>(R.id.selected_apps_recycler)
        // Position 0 of the select list is not an app: positions 1 to 3 hold Alpha, Beta and
        // Gamma.
        fun row(position: Int) = rows.findViewHolderForAdapterPosition(position)?.itemView
        fun tap(position: Int) { waitFor { row(position) != null }; row(position)!!.performClick() }
        // The resource id the checkbox drawable was loaded from, or null while the row is not
        // bound.
        fun box(position: Int) =
            row(position)?.findViewById<ImageView>(R.id.checkbox_icon)?.drawable?.let { shadowOf(it).createdFromResId }
        val (ticked, unticked) = R.drawable.ic_check_box_selected to R.drawable.ic_checkbox_unchecked
        tap(1)
        tap(2)
        // Ticking Alpha and Beta adds a badge for each and ticks both boxes.
        waitFor { badges.childCount == 2 && box(1) == ticked && box(2) == ticked }
        assertEquals("2 apps selected", select.findViewById<TextView>(R.id.selected_apps_count).text)
        assertEquals(listOf("Alpha", "Beta"), (0..1).map { (badges.getChildAt(it) as TextView).text })

        // Tapping the Alpha badge unticks Alpha and leaves Beta.
        badges.getChildAt(0).performClick()
        waitFor { badges.childCount == 1 && box(1) == unticked }
        assertEquals(listOf(unticked, ticked, unticked), (1..3).map { box(it) })
        // The count text keeps the plural form even for one app.
        assertEquals("1 apps selected", select.findViewById<TextView>(R.id.selected_apps_count).text)

        // A fresh main screen shows that the selection was kept without a separate save step.
        val main = Robolectric.buildActivity(HideAppsMainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.hidden_apps_recycler_view)
        waitFor { list.childCount == 1 }
        assertEquals(listOf(false, false, true, true),
            listOf(R.id.hidden_apps_placeholder, R.id.add_hidden_apps_btn, R.id.hidden_apps_recycler_view, R.id.add_icon).map { visible(main, it) })
        assertEquals("Beta", list.getChildAt(0).findViewById<TextView>(R.id.app_name_text_view).text)
        // Robolectric's LauncherApps starts nothing; without the service the tap takes the launch-intent fallback.
        val base = generateSequence(main.baseContext) { (it as? ContextWrapper)?.baseContext }.last()
        Shadow.extract<ShadowContextImpl>(base).removeSystemService(Context.LAUNCHER_APPS_SERVICE)
        list.getChildAt(0).performClick()
        assertEquals(ComponentName("com.test.beta", "com.test.beta.Main"), shadowOf(main).nextStartedActivity.component)
    }

    @Test
    fun passcodeOrRecoveryAnswerUnlocks() {
        prefs.setPrivacyPasscode(1234)
        prefs.setRecoveryQuestion("Rex")
        val enter = Robolectric.buildActivity(EnterPrivacyPasscode::class.java).setup().get()
        // A wrong code shows the error group and stays on the screen.
        enter.submit(R.id.choose_privacy_pin_view, "9999")
        assertTrue(visible(enter, R.id.wrong_pass_group))
        enter.submit(R.id.choose_privacy_pin_view, "1234")
        opened(enter, HideAppsMainActivity::class.java)

        // A second lock screen tests the recovery path.
        val locked = Robolectric.buildActivity(EnterPrivacyPasscode::class.java).setup().get()
        locked.findViewById<View>(R.id.answer_security_question).performClick()
        waitFor { locked.supportFragmentManager.fragments.any { it is AnswerSecurityQuestionDialog } }
        val dialog = locked.supportFragmentManager.fragments.filterIsInstance<AnswerSecurityQuestionDialog>().single().requireView()
        dialog.findViewById<TextView>(R.id.recovery_question_answer).text = "Max"
        dialog.findViewById<View>(R.id.save_button).performClick()
        // A wrong answer shows the error text and keeps the dialog open.
        assertTrue(dialog.findViewById<View>(R.id.wrong_answer_tv).visibility == View.VISIBLE)
        dialog.findViewById<TextView>(R.id.recovery_question_answer).text = "Rex"
        dialog.findViewById<View>(R.id.save_button).performClick()
        // The right answer leads on to choosing a new passcode and finishes the lock screen.
        opened(locked, ChoosePrivacyPasscodeActivity::class.java)
        assertTrue(locked.isFinishing)
    }
}
