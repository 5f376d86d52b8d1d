/*
 * Runnable that sets the keep-screen-on flag of the activity's web view: mode 0 turns it on, and
 * any other mode turns it off.
 */
package app.tasks

import com.synoren.exp_mex.MainActivity

class KeepScreenOnTask(private val activity: MainActivity, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> { // keepScreenOnOn
                activity.webView.keepScreenOn = true
            }
            else -> { // keepScreenOnOff
                activity.webView.keepScreenOn = false
            }
        }
    }
}
