package com.synoren.exp_mex

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import app.startup.MaidStartupTask
import app.tasks.KeepScreenOnTask
import app.tasks.PortalWebViewClient
import app.tasks.SpeechProgressListener
import app.tasks.WebViewBackCallback

import com.google.android.gms.ads.MobileAds

import java.util.Locale

import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), TextToSpeech.OnInitListener {
    var textToSpeech: TextToSpeech? = null

    /**
     * Lazy, so the preferences are read only on first use, once the activity can act as a context.
     */
    val prefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize WebView
        webView = findViewById(R.id.webView)

        // Initialize text-to-speech engine
        textToSpeech = TextToSpeech(this, this)

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this)

        // Register the WebView with the ads SDK
        MobileAds.registerWebView(webView)

        // Needed on Android 13+ to show notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            )
                // Registering here, before the activity starts, is allowed; the empty callback
                // ignores the answer, so a denial only means notifications stay hidden.
                registerForActivityResult(ActivityResultContracts.RequestPermission()) { }.launch(
                Manifest.permission.POST_NOTIFICATIONS)
        }

        // Configure WebView
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            mediaPlaybackRequiresUserGesture = false
        }

        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are switched on per WebView, so this call applies only to this view.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webChromeClient = WebChromeClient()

        // Add the bridge to JavaScript
        webView.addJavascriptInterface(bridge, "AndroidBridge")

        webView.webViewClient = PortalWebViewClient(this)

        // Cookie from the stored preferences
        val maid = prefs.getString("maid", "") ?: ""
        // The cookie is written before loadUrl so the first page request already carries it; an
        // empty stored value still writes iimdc with an empty value.
        setMaidCookie(maid)

        // Then load the URL
        webView.loadUrl("https://portal.example")

        // Runs in lifecycleScope, so the task is cancelled when the activity is destroyed.
        lifecycleScope.launch(block = MaidStartupTask(maid, this@MainActivity))

        // The callback is tied to this activity's lifecycle and is removed with it.
        onBackPressedDispatcher.addCallback(this, WebViewBackCallback(this))
    }

    override fun onDestroy() {
        // The bridge is detached before the WebView is destroyed; the speech engine is stopped and
        // then shut down to release it.
        webView.removeJavascriptInterface("AndroidBridge")
        webView.removeAllViews()
        webView.destroy()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        super.onDestroy()
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // On failure no language or progress listener is set.
            textToSpeech?.language = Locale.getDefault()
            textToSpeech?.setOnUtteranceProgressListener(SpeechProgressListener(this))
        }
    }

    /**
     * Bridge exposed to JavaScript as AndroidBridge: text-to-speech and wake lock calls
     */
    private val bridge = object {
        @android.webkit.JavascriptInterface
        fun speak(text: String, id: String) {
            // Bridge methods are called on a WebView background thread, not the UI thread; id
            // becomes the utterance id reported to the progress listener.
            textToSpeech?.speak(
                text,
                TextToSpeech.QUEUE_ADD,  // Multiple texts can be queued
                null,
                id
            )
        }

        @android.webkit.JavascriptInterface
        fun cancelSpeech() {
            textToSpeech?.stop()
        }

        @android.webkit.JavascriptInterface
        fun requestWakeLock() {
            // Screen-on changes must run on the UI thread, hence runOnUiThread; 0 requests and 1
            // releases.
            runOnUiThread(KeepScreenOnTask(this@MainActivity, 0))
        }

        @android.webkit.JavascriptInterface
        fun releaseWakeLock() {
            runOnUiThread(KeepScreenOnTask(this@MainActivity, 1))
        }
    }

    companion object {
        const val DEFAULT_CODE = 0

        /**
         * Stores [maid] in the iimdc cookie of the site.
         */
        @JvmStatic
        fun setMaidCookie(maid: String) {
            CookieManager.getInstance().setCookie(
                /* url = */ "https://portal.example",
                /* value = */ "iimdc=$maid; " +
                        // Path: Explicitly allows cookie to be sent for all paths (default is parent directory only).
                        "Path=/; " +
                        // Domain: Allows subdomains to read it.
                        "Domain=portal.example; " +
                        // Secure: Required for cross-origin usage and SameSite=None.
                        "Secure; " +
                        // SameSite=None: Lets the cookie be sent on cross-site requests.
                        "SameSite=None;"
            )
            // Flush writes the cookie store to disk so the value survives the process being
            // killed.
            CookieManager.getInstance().flush()
        }

        @JvmStatic
        fun openExternalLink(activity: MainActivity, uri: Uri) {
            try {
                // Open the link in a Custom Tab
                val options = CustomTabsIntent.Builder().build()
                options.intent.setData(uri)
                // If the Custom Tab cannot be started, the catch falls back to a plain ACTION_VIEW
                // intent.
                activity.startActivity(options.intent, options.startAnimationBundle)
            } catch (e: Exception) {
                // Fallback: Standard intent if the Custom Tab can't be opened
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }
}
