/*
 * Sends a push token as a JSON POST together with a user ID and an advertising ID. The user ID
 * comes from the UserIdStore cache, then from the "app_prefs" preferences, and otherwise from a
 * new random UUID. The advertising ID is read from preferences and fetched from Play services only
 * when none is stored. upload suspends but makes a blocking network call.
 */
package app.tasks

import android.content.Context
import app.identity.UserIdStore
import com.synoren.exp_mex.MyFirebaseMessagingService
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PushTokenUploader(
    private val service: MyFirebaseMessagingService,
    private val token: String
) {
    suspend fun upload() {
        val prefs = service.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)


        var maid = prefs.getString("maid", "") ?: ""
        // Each lower source fills the cache. A new UUID is also saved, so later uploads reuse the
        // same ID.
        val userId = UserIdStore.cachedUserId ?: run {

            prefs.getString("userId", null)?.also { id ->
                UserIdStore.cachedUserId = id
            } ?: run {

                val newId = UUID.randomUUID().toString()
                prefs.edit().putString("userId", newId).apply()
                UserIdStore.cachedUserId = newId
                newId
            }
        }
        // The ID is also written through the service's own prefs object, separately from the local
        // prefs.
        service.prefs.edit().putString("userId", userId).apply()

        if (maid.isEmpty()) {

            // Without an advertising ID the token is sent with an empty maid.
            maid = try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(service.applicationContext)
                adInfo.id ?: ""
            } catch (e: Exception) {
                ""
            }

            try {
                // An empty result is not stored, so the lookup runs again on the next upload.
                if (maid.isNotEmpty()) {
                    prefs.edit().putString("maid", maid).apply()
                }
            } catch (e: Exception) {
            }

        }

        val jsonBody = JSONObject().apply {
            put("token", token)
            put("maid", maid)
            put("userId", userId)
        }.toString()

        val requestBody =
            jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url("https://api.push-service.example/notificaciones")
            .post(requestBody)
            .build()


        try {
            // The response is closed without being read, and exceptions from the call are
            // discarded.
            service.httpClient.newCall(request).execute().close()
        } catch (e: Exception) {
        }
    }
}
