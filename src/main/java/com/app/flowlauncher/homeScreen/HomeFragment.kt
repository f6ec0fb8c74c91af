package com.app.flowlauncher.homeScreen

import com.app.flowlauncher.allApps.BaseFragment

class HomeFragment : BaseFragment() {
    // SKELETON
    override fun updateShared(changedPackageName: String) {}
}
