package com.app.flowlauncher.allApps

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.android.support.AndroidSupportInjection

/**
 * A page of the home screen. Fields are injected on attach; updateShared is called with the
 * package that was installed, changed or removed.
 */
abstract class BaseFragment : Fragment() {

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the @Inject fields are set before any later
        // fragment callback reads them.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    abstract fun updateShared(changedPackageName: String)
}
