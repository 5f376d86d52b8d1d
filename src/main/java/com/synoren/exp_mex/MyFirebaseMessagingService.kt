/*
 * Turns incoming push messages into system notifications and passes refreshed registration tokens
 * on to an uploader. onMessageReceived builds and posts a notification that opens MainActivity,
 * creating a channel on Android 8.0 and later. onNewToken runs on a coroutine scope owned by this
 * service, and onDestroy cancels that scope.
 */
package com.synoren.exp_mex

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager

import androidx.core.app.NotificationCompat

import app.notifications.NotificationChannels
import app.tasks.PushTokenUploader

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The scope has its own Job, so cancelling it in onDestroy stops any token upload still
     * running, without touching other coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())

    val httpClient = OkHttpClient()

    val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Messages that have no notification payload, such as data-only messages, post nothing.
        remoteMessage.notification?.let {
            val title = it.title ?: "Portal App"
            val body = it.body ?: ""

            val intent = Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. FLAG_ONE_SHOT
            // lets the intent be sent only once.
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

            val builder = NotificationCompat.Builder(this, "default_channel")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannels.createPushNotificationChannel()
                notificationManager.createNotificationChannel(channel)
            }

            // Every notification uses id 0, so a new push replaces the one already shown instead
            // of adding another.
            notificationManager.notify(0, builder.build())
        }
    }

    /**
     * Hands a refreshed registration token to [PushTokenUploader] on the IO scope.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        scope.launch { PushTokenUploader(service = this@MyFirebaseMessagingService, token = token).upload() }
    }
}
