/*
 * Drives MainActivity under Robolectric: start() grants the notification permission, stores a maid
 * and builds the activity, and each test then acts through the back dispatcher, the WebView
 * client, the TextToSpeech shadow or the JavaScript bridge. The results are read back from what
 * reached the page, the cookie store or the started intents.
 */
package com.synoren.exp_mex

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.webkit.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The maid m-1 later appears as the iimdc cookie; with it set, MaidStartupTask returns
        // without a lookup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("maid", "m-1").commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun bridge(activity: MainActivity, method: String, vararg args: String) {
        // The bridge is found under the name it was added with, AndroidBridge, and its methods are
        // called by reflection as the page would; first throws if no method has that name.
        val bridge = shadowOf(activity.webView).getJavascriptInterface("AndroidBridge")
        bridge.javaClass.methods.first { it.name == method }.invoke(bridge, *args)
    }

    private fun pageEvent(event: String) =
        "javascript:if(window.__onAndroidSpeechEvent) window.__onAndroidSpeechEvent('$event', \"u\\\"1\")"

    @Test
    fun startLoadsPortalWithMaidCookie() {
        val activity = start()
        assertEquals("https://portal.example", shadowOf(activity.webView).lastLoadedUrl)
        assertEquals("iimdc=m-1", CookieManager.getInstance().getCookie("https://portal.example"))
    }

    @Test
    fun backWalksHistoryThenLeaves() {
        val activity = start()
        // Two history entries leave one step back: the first press goes back, the second finds
        // none and finishes.
        shadowOf(activity.webView).pushEntryToHistory("https://portal.example")
        shadowOf(activity.webView).pushEntryToHistory("https://portal.example/news")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        // The count stays 1, so the second press finished the activity instead of going back.
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    @Suppress("DEPRECATION")
    fun portalLinksStayAndOthersOpenOutside() {
        val activity = start()
        val client = shadowOf(activity.webView).webViewClient
        // A portal subdomain stays in the WebView and starts nothing; another host returns true
        // and starts an activity whose data is that URI.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://news.portal.example/a"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://other.example/"))
        assertEquals(Uri.parse("https://other.example/"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun bridgeSpeaksAndEachUtteranceEventReachesThePage() {
        val activity = start()
        // onInit(SUCCESS) must come before speaking, since it attaches the utterance listener; the
        // ERROR test below shows none is set otherwise.
        activity.onInit(TextToSpeech.SUCCESS)
        bridge(activity, "speak", "hello", "u\"1")
        val tts = shadowOf(activity.textToSpeech)
        assertEquals("hello", tts.lastSpokenText)
        // QUEUE_ADD queues behind speech already playing instead of flushing it.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.queueMode)
        val web = shadowOf(activity.webView)
        // Each event waits on the main looper, so running one task at a time shows start and then
        // end reaching the page in order.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(pageEvent("start"), web.lastEvaluatedJavascript)
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(pageEvent("end"), web.lastEvaluatedJavascript)
        @Suppress("DEPRECATION")
        tts.utteranceProgressListener.onError("u\"1")
        assertEquals(pageEvent("error"), web.lastEvaluatedJavascript)
        bridge(activity, "cancelSpeech")
        assertTrue(tts.isStopped)
    }

    @Test
    fun failedSpeechInitSetsNoListener() {
        val activity = start()
        activity.onInit(TextToSpeech.ERROR)
        assertNull(shadowOf(activity.textToSpeech).utteranceProgressListener)
    }

    @Test
    fun bridgeWakeLockKeepsScreenOnUntilReleased() {
        val activity = start()
        bridge(activity, "requestWakeLock")
        // requestWakeLock shows up as the WebView's keepScreenOn flag, and releaseWakeLock clears
        // it.
        assertTrue(activity.webView.keepScreenOn)
        bridge(activity, "releaseWakeLock")
        assertFalse(activity.webView.keepScreenOn)
    }
}
