/*
 * Defines a closed set of item kinds: three stateless singletons and one data class holding an
 * app's package names, label, usage figures, category, tag and user handle.
 */
package com.app.flowlauncher.allApps

import com.app.flowlauncher.Utils.UserHandle

sealed class AllAppsSealedModel {

    object Header : AllAppsSealedModel()

    object Search : AllAppsSealedModel()

    object Categories : AllAppsSealedModel()

    /**
     * Generated equals and hashCode use all nine constructor properties, the mutable ones
     * included, so reassigning usageTime or category changes how an instance compares.
     */
    data class AppInfoModel(
            val activityInfoPackageName: String?,
            val applicationInfoPackageName: String?,
            val labelName: String?,
            var usageTime: String? = "",
            var category: String? = "",
            var listTag: String? = "",
            var usageTimeInMS: Long = 0,
            var userHandle: UserHandle? = UserHandle(),
            var name: String? = ""
    ) : AllAppsSealedModel()
}
