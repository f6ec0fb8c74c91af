package com.app.flowlauncher.allApps

class AllAppsFragment : BaseFragment() {
    // SKELETON
    override fun updateShared(changedPackageName: String) {}
}
