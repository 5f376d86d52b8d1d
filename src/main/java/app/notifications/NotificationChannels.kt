/*
 * Only builds the push channel object, id default_channel at default importance; registering it
 * with the system is left to the caller.
 */
package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager

object NotificationChannels {
    /**
     * The channel that push notifications are posted to; its id is the one the builder uses.
     */
    fun createPushNotificationChannel() =
        NotificationChannel("default_channel", "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
}
