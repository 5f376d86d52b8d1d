/*
 * Builds MainActivity under Robolectric and prints the URL it loaded and the cookie set for the
 * portal, so the start-up path can be watched without a device.
 */
package com.synoren.exp_mex

import android.preference.PreferenceManager
import android.webkit.CookieManager
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer

/**
 * Starts the app in Robolectric, its host here; not part of the test suite (see README).
 * -Dmaid=... stores a maid first; -Dtoken=... hands that token to the push service's onNewToken,
 * with the stand-in push server running.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the maid is stored before the activity is built and
        // reads it.
        System.getProperty("maid")?.let { PreferenceManager.getDefaultSharedPreferences(app).edit().putString("maid", it).commit() }
        // setup() runs create, start and resume and makes the activity visible, so the first load
        // has happened before the prints.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("loaded URL: ${shadowOf(activity.webView).lastLoadedUrl}")
        println("cookie: ${CookieManager.getInstance().getCookie("https://portal.example")}")
        System.getProperty("token")?.let { token ->
            val server = PushServer()
            Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken(token)
            // Waits up to 30 seconds for one registration; on timeout poll gives null and the
            // server is still stopped.
            server.registrations.poll(30, TimeUnit.SECONDS)
            server.stop()
        }
    }
}
