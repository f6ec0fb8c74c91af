package com.app.flowlauncher.Customization

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.fragment.app.FragmentManager
import javax.inject.Inject

/**
 * Double tap on the home page locks the screen, or asks to turn on LockAccessibilityService while
 * it is off.
 */
class HomeGestureListener @Inject constructor() : GestureDetector.SimpleOnGestureListener() {

    /**
     * Where DoubleTapDialog is shown; the page that uses this listener sets it.
     */
    var fragmentManager: FragmentManager? = null

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val service = LockAccessibilityService.instance
        if (service != null) {
            service.lockScreen()
        } else {
            fragmentManager?.let { DoubleTapDialog().show(it, "double_tap") }
        }
        return true
    }
}
