/*
 * Feeds MyFirebaseMessagingService hand-built RemoteMessages and tokens under Robolectric, then
 * checks the notifications posted through the NotificationManager shadow and the JSON
 * registrations that reach a local PushServer. Notification fields use Firebase's gcm.n. keys; a
 * bundle without them is a data-only message.
 */
package com.synoren.exp_mex

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun receive(vararg fields: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { fields.forEach { putString(it.first, it.second) } }))

    @Test
    fun notificationIsPostedOnDefaultChannelOpeningMainActivity() {
        // gcm.n.e set to 1 marks a notification payload; title and body come through as the
        // notification's title and text.
        receive("gcm.n.e" to "1", "gcm.n.title" to "Hello", "gcm.n.body" to "World")
        val notification = notifications.allNotifications.single()
        assertEquals("default_channel", notification.channelId)
        assertEquals("Hello", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("World", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        // contentIntent is a PendingIntent; its shadow keeps the wrapped Intent, whose component
        // must name MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun notificationWithoutTitleShowsAppName() {
        receive("gcm.n.e" to "1", "gcm.n.body" to "World")
        assertEquals("Portal App", notifications.allNotifications.single().extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        receive("kind" to "sync")
        // A bundle with only custom keys has no notification part, and nothing is posted for it.
        assertEquals(0, notifications.size())
    }

    /**
     * A fresh server per upload waits up to 30 seconds for the POST; !! fails the test on a
     * timeout, and finally frees the port even then.
     */
    private fun upload(token: String) = PushServer().run {
        try {
            service.onNewToken(token)
            registrations.poll(30, TimeUnit.SECONDS)!!
        } finally {
            stop()
        }
    }

    @Test
    fun newTokenReachesServerWithStoredMaidAndKeptUserId() {
        // Seeded in app_prefs, the file the service reads the maid from, while userId is kept in
        // the default prefs.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("maid", "m-1").commit()
        val first = upload("t-1")
        assertEquals("t-1", first.getString("token"))
        assertEquals("m-1", first.getString("maid"))
        val userId = first.getString("userId")
        assertEquals(userId, PreferenceManager.getDefaultSharedPreferences(app).getString("userId", null))
        // A second token sends the same userId: it is created once, stored and reused.
        assertEquals(userId, upload("t-2").getString("userId"))
    }

    @Test
    fun tokenWithoutAdvertisingIdIsSentWithEmptyMaid() {
        val registration = upload("t-3")
        assertEquals("t-3", registration.getString("token"))
        // With no stored maid the field is still sent, as an empty string, while userId is always
        // filled in.
        assertEquals("", registration.getString("maid"))
        assertNotEquals("", registration.getString("userId"))
    }
}
