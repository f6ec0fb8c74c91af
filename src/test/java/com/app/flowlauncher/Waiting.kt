package com.app.flowlauncher

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper 20 ms at a time until [done] holds (IO work runs on real threads); fails after 10 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        // Checked before sleeping, so a condition that already holds returns at once. On timeout
        // it throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        // Each 10 ms real sleep moves the looper clock 20 ms, so delayed posts come due too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** Opens the activity that [from] started, which must be [cls]. */
fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
    // Peeking leaves the intent in place; the next line takes it off the queue.
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}
