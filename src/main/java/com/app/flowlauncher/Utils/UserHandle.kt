package com.app.flowlauncher.Utils

import android.os.Process

/**
 * A user profile that survives the Gson round trip inside stored app models: only the profile's
 * number is kept, and the platform handle is rebuilt from it. The no-arg form means this user.
 */
class UserHandle(private val id: Int = Process.myUserHandle().hashCode()) {

    constructor(handle: android.os.UserHandle) : this(handle.hashCode())

    /**
     * Android puts each profile in its own block of 100000 uids, so profile n is rebuilt from uid
     * n * 100000. For example, profile 10 gives uid 1000000.
     */
    val realHandle: android.os.UserHandle
        get() = android.os.UserHandle.getUserHandleForUid(id * PER_USER_RANGE)

    companion object {
        private const val PER_USER_RANGE = 100000
    }
}
