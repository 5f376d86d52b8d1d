/*
 * A suspend function of a coroutine scope, run at startup: a non-empty stored maid ends it at
 * once; otherwise the lookup's result is written to the prefs and the cookie.
 */
package app.startup

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.synoren.exp_mex.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * With no maid stored, looks up the advertising ID off the main thread, stores a non-empty one under
 * "maid" and writes it to the cookie; a failed lookup changes nothing.
 */
class MaidStartupTask(
    private val maid: String,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (maid.isNotEmpty()) return
        // withContext suspends until the IO lookup returns, so the writes below run back on the
        // caller's dispatcher.
        val id = withContext(Dispatchers.IO) {
            try {
                // A null id and any exception both become an empty string, which the check below
                // treats as no result.
                AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext).id ?: ""
            } catch (e: Exception) {
                ""
            }
        }
        if (id.isNotEmpty()) {
            activity.prefs.edit().putString("maid", id).apply()
            MainActivity.setMaidCookie(id)
        }
    }
}
