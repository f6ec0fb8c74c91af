// Stand-in for Firebase Cloud Messaging's RemoteMessage (not available here): a message read from a Bundle of extras.
package com.google.firebase.messaging

import android.os.Bundle

@Suppress("DEPRECATION")
class RemoteMessage(bundle: Bundle) {

    val from: String? = bundle.getString("from")

    val data: Map<String, String> = bundle.keySet()
        .filter { it != "from" && !it.startsWith("gcm.") && !it.startsWith("google.") }
        .mapNotNull { key -> (bundle.get(key) as? String)?.let { key to it } }
        .toMap()

    val notification: Notification? =
        if (bundle.containsKey(TITLE) || bundle.containsKey(BODY)) {
            Notification(bundle.getString(TITLE), bundle.getString(BODY))
        } else null

    class Notification internal constructor(val title: String?, val body: String?) {
        override fun toString() = "Notification(title=$title, body=$body)"
    }

    private companion object {
        const val TITLE = "gcm.notification.title"
        const val BODY = "gcm.notification.body"
    }
}
