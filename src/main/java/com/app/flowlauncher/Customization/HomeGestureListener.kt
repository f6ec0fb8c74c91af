package com.app.flowlauncher.Customization

import android.view.GestureDetector
import javax.inject.Inject

// SKELETON
class HomeGestureListener @Inject constructor() : GestureDetector.SimpleOnGestureListener()
