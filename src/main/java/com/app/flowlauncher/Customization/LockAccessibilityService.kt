package com.app.flowlauncher.Customization

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

// SKELETON
class LockAccessibilityService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}
    override fun onInterrupt() {}
}
