/*
 * Receives Firebase Cloud Messaging pushes and turns their notification part into a system
 * notification. onMessageReceived logs the sender, passes any data payload to handleNow (which
 * only logs), and hands the notification part together with the whole message to sendNotification.
 * sendNotification builds the notification and picks its tap action from the data payload's "url"
 * key. On Android O and later it creates the channel before posting.
 */
package com.app.flowlauncher.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.app.flowlauncher.R
import com.app.flowlauncher.homeScreen.HomeActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            handleNow()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it}")
            sendNotification(it, remoteMessage)
        }

    }

    override fun onNewToken(token: String) {

    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }


    private fun sendNotification(notification: RemoteMessage.Notification, remoteMessage: RemoteMessage) {
        val bitmap = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The builder targets "channel_id", the same id the channel further down is created with,
        // so on O and later the notification lands in that channel.
        val notificationBuilder = NotificationCompat.Builder(this, "channel_id")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setLargeIcon(bitmap)

        val url = remoteMessage.data["url"]
        if (url != null) {
            val intentUrl = Intent(Intent.ACTION_VIEW,
                Uri.parse(url))
            // NEW_TASK lets the viewer activity start from the PendingIntent outside any existing
            // task of this app.
            intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pendingIntentUrl = PendingIntent.getActivity(this, 0, intentUrl, PendingIntent.FLAG_IMMUTABLE)
            notificationBuilder.setContentIntent(pendingIntentUrl)
        } else {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            notificationBuilder.setContentIntent(pendingIntent)
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // NotificationChannel exists only from API 26, and creating a channel whose id is already
        // registered does not duplicate it, so repeating this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "channel description"
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // The fixed id 0 means each new push replaces the previous notification if it is still
        // showing.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }
}
