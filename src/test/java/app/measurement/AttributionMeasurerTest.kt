/*
 * Runs AttributionMeasurer on Robolectric's Android, where no AdServices service exists: the
 * status read still answers, and the register and delete calls surface the failure as a thrown
 * IllegalStateException.
 */
package app.measurement

import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.WebSourceParams
import android.adservices.measurement.WebSourceRegistrationRequest
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttributionMeasurerTest {
    /**
     * JUnit makes a new test object for each method, so each test gets its own measurer built on
     * the Robolectric application.
     */
    private val measurer = AttributionMeasurer(RuntimeEnvironment.getApplication())

    @Test
    fun statusIsTheManagersAnswer() {
        // runBlocking waits on the suspend call so its result can be compared directly.
        assertEquals(0, runBlocking { measurer.getStatus() })
    }

    // No AdServices system service runs here: the manager reports that error to its receiver.
    @Test
    fun registerAndDeleteHandTheManagersErrorBack() {
        val source = Uri.parse("https://portal.example/source")
        // Both calls are suspend lambdas, so one loop and one check cover them; their results
        // differ in type, hence Any?.
        val requests = listOf<suspend () -> Any?>(
            { measurer.registerWebSource(WebSourceRegistrationRequest.Builder(listOf(WebSourceParams.Builder(source).build()), source).build()) },
            { measurer.deleteRegistrations(DeletionRequest.Builder().build()) },
        )
        for (request in requests) {
            // assertThrows takes a blocking lambda, so runBlocking wraps the call and rethrows
            // what the suspended call threw.
            val error = assertThrows(IllegalStateException::class.java) { runBlocking { request() } }
            assertEquals("Unable to find the service", error.message)
        }
    }
}
