package com.app.flowlauncher.feeds

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.homeScreen.HomeActivity
import com.app.flowlauncher.homeScreen.MyFeedsFragment
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the launcher and turns to the feed (page 0). */
fun openFeed(): HomeActivity {
    // The activity's start-up is run to resumed before the pager is moved, so the feed fragment
    // already exists when page 0 is selected.
    val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    activity.binding.homePager.currentItem = 0
    idle()
    return activity
}

/** Runs the main looper, animations included, for a while. */
fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Idles until the condition holds (work on the IO dispatcher included). */
fun waitFor(condition: () -> Boolean) {
    // Up to 100 rounds. Each round sleeps 20 ms of real time so background threads can finish,
    // then idles the looper 50 ms so their posted results land.
    repeat(100) { if (condition()) return; Thread.sleep(20); idle(50) }
    throw AssertionError("condition not met")
}

/**
 * Throws unless exactly one MyFeedsFragment is attached.
 */
val HomeActivity.feed: RecyclerView
    get() = supportFragmentManager.fragments.filterIsInstance<MyFeedsFragment>().single()
        .requireView().findViewById(R.id.feeds_recycler_view)

/** The bindings of the feed's rows, in adapter order. */
fun HomeActivity.rows() = (0 until feed.childCount).map { feed.getChildViewHolder(feed.getChildAt(it)) }
    .sortedBy { it.adapterPosition }.map { (it as MyFeedsAdapter.Holder).binding }

/**
 * Only attached children are counted, so the row must be laid out on screen. Throws unless exactly
 * one row has binding B.
 */
inline fun <reified B> HomeActivity.row(): B = rows().filterIsInstance<B>().single()

inline fun <reified F : Fragment> HomeActivity.shown(): F? =
    supportFragmentManager.fragments.filterIsInstance<F>().singleOrNull()

/** The texts shown inside the view. */
fun texts(view: View): List<String> = when {
    // A hidden view contributes nothing, and neither does anything inside it.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A finger put on [target] (at its centre) and moved by dx, dy in steps, then lifted. */
fun drag(receiver: ViewGroup, target: View, dx: Float, dy: Float) {
    val at = IntArray(2).also { target.getLocationInWindow(it) }
    val origin = IntArray(2).also { receiver.getLocationInWindow(it) }
    // Centre of the target relative to the receiver. With the target at (100, 400) in the window,
    // the receiver at (0, 100) and the target 200x50, the touch is at (200, 325).
    val x = at[0] - origin[0] + target.width / 2f
    val y = at[1] - origin[1] + target.height / 2f
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, step: Int) {
        // Events are 20 ms apart, and each step moves a tenth of (dx, dy), so step 10 reaches the
        // full offset.
        receiver.dispatchTouchEvent(
            MotionEvent.obtain(down, down + step * 20L, action, x + dx * step / 10, y + dy * step / 10, 0)
        )
        // Advances the looper clock in step with the event times.
        idle(20)
    }
    send(MotionEvent.ACTION_DOWN, 0)
    for (step in 1..10) send(MotionEvent.ACTION_MOVE, step)
    send(MotionEvent.ACTION_UP, 10)
    // Lets any settle animation after the lift finish.
    idle()
}
