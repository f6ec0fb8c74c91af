package com.app.flowlauncher.Customization

import com.app.flowlauncher.BaseActivity

// SKELETON
class CustomizationActivity : BaseActivity()
