/*
 * Created enabled, this callback takes every back press, so the default back handling never runs
 * and finishing the activity stands in for it.
 */
package app.tasks

import androidx.activity.OnBackPressedCallback
import com.synoren.exp_mex.MainActivity

/**
 * Back goes to the WebView's previous page while it has one; with none, the activity finishes.
 */
class WebViewBackCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack()
        } else {
            activity.finish()
        }
    }
}
