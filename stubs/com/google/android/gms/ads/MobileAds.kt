/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here: it keeps the
 * calls the app makes and shows no ads.
 */
package com.google.android.gms.ads

import android.content.Context
import android.webkit.WebView

object MobileAds {
    /**
     * Does nothing, unlike the real SDK, which starts its initialization.
     */
    @JvmStatic
    fun initialize(context: Context) {}

    @JvmStatic
    fun registerWebView(webView: WebView) {}
}
