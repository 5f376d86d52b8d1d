/*
 * Speech callbacks arrive off the UI thread, so each is wrapped in a SpeechEventTask carrying a
 * code and posted there; the page sees 0, 1 and 2 as start, error and end.
 */
package app.tasks

import android.speech.tts.UtteranceProgressListener
import com.synoren.exp_mex.MainActivity

/**
 * Hands each utterance's start (0), error (1) and end (2) to the page on the UI thread.
 */
class SpeechProgressListener(private val activity: MainActivity) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String) {
        activity.runOnUiThread(SpeechEventTask(activity, utteranceId, 0))
    }

    /**
     * Only the one-argument overload is overridden; the platform's two-argument onError calls it
     * by default, so both error paths report 1.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onError(utteranceId: String) {
        activity.runOnUiThread(SpeechEventTask(activity, utteranceId, 1))
    }

    override fun onDone(utteranceId: String) {
        activity.runOnUiThread(SpeechEventTask(activity, utteranceId, 2))
    }
}
