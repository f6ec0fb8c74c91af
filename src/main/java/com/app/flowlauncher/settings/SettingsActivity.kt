package com.app.flowlauncher.settings

import com.app.flowlauncher.BaseActivity

// SKELETON
class SettingsActivity : BaseActivity()
