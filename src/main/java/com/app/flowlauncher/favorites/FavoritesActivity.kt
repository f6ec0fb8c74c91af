package com.app.flowlauncher.favorites

import com.app.flowlauncher.BaseActivity

// SKELETON
class FavoritesActivity : BaseActivity()
