/*
 * Runnable that passes a speech event to the page in the activity's web view by calling
 * window.__onAndroidSpeechEvent. eventType 0 sends 'start', 1 sends 'error', and any other value
 * sends 'end'.
 */
package app.tasks

import com.synoren.exp_mex.MainActivity
import org.json.JSONObject

class SpeechEventTask(
    private val activity: MainActivity,
    private val payload: String,
    private val eventType: Int,
) : Runnable {
    override fun run() {
        when (eventType) {
            0 -> { // _START_
                // JSONObject.quote makes the payload an escaped, double-quoted JS literal, so
                // quotes inside it cannot break the script. The if guard skips pages that define
                // no handler.
                activity.webView.evaluateJavascript(
                    "javascript:if(window.__onAndroidSpeechEvent) window.__onAndroidSpeechEvent('start', ${JSONObject.quote(payload)})",
                    null
                )
            }
            1 -> { // _ERROR_
                activity.webView.evaluateJavascript(
                    "javascript:if(window.__onAndroidSpeechEvent) window.__onAndroidSpeechEvent('error', ${JSONObject.quote(payload)})",
                    null
                )
            }
            else -> { // _END_
                activity.webView.evaluateJavascript(
                    "javascript:if(window.__onAndroidSpeechEvent) window.__onAndroidSpeechEvent('end', ${JSONObject.quote(payload)})",
                    null
                )
            }
        }
    }
}
