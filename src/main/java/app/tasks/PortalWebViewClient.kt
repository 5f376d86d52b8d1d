/*
 * Decides per navigation between loading in this WebView (false) and handing the URI to
 * MainActivity.openExternalLink (true).
 */
package app.tasks

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.synoren.exp_mex.MainActivity

/**
 * Keeps links to portal.example and its subdomains in the WebView; any other link opens outside.
 */
class PortalWebViewClient(private val activity: MainActivity) : WebViewClient() {
    // The WebResourceRequest overload hands its URL on to this one.
    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        // An opaque or relative URL such as mailto:x has no host; the empty string then matches
        // neither test, so it opens outside.
        val host = uri.host ?: ""
        // Because of the dot in the suffix test, news.portal.example stays here, while
        // myportal.example does not match and leaves.
        if (host == "portal.example" || host.endsWith(".portal.example")) return false
        MainActivity.openExternalLink(activity, uri)
        return true
    }
}
