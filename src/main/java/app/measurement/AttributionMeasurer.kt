package app.measurement

import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.MeasurementManager
import android.adservices.measurement.WebSourceRegistrationRequest
import android.adservices.measurement.WebTriggerRegistrationRequest
import android.content.Context
import android.net.Uri
import android.view.InputEvent

import app.outcome.SuspendingMeasurementReceiver

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspending wrapper around the platform [MeasurementManager].
 */
class AttributionMeasurer(context: Context) {
    /**
     * If getSystemService returns null, assigning it to this non-null property throws when the
     * object is built.
     */
    val measurementManager: MeasurementManager =
        context.getSystemService(MeasurementManager::class.java)

    /**
     * @param deletionRequest request for registration record deletion
     */
    suspend fun deleteRegistrations(deletionRequest: DeletionRequest?): Any? =
        suspendCancellableCoroutine<Any?> { continuation ->
            measurementManager.deleteRegistrations(deletionRequest, Runnable::run, SuspendingMeasurementReceiver(continuation))
        }

    /**
     * @return measurement API status
     */
    suspend fun getStatus(): Int = suspendCancellableCoroutine { continuation ->
        measurementManager.getMeasurementApiStatus(Runnable::run, SuspendingMeasurementReceiver(continuation))
    }

    /**
     * Registers an attribution source.
     *
     * @param uri the source registration URL
     * @param event the input event of the source, if any
     */
    suspend fun registerSource(uri: Uri?, event: InputEvent?) {
        // Runnable::run delivers the result on whichever thread reports it; the receiver resumes
        // the caller with the outcome.
        suspendCancellableCoroutine<Any> { continuation ->
            measurementManager.registerSource(uri, event, Runnable::run, SuspendingMeasurementReceiver(continuation))
        }
    }

    /**
     * @param registrationTriggerUri the trigger registration URL
     */
    suspend fun registerTrigger(registrationTriggerUri: Uri?) {
        // No cancellation handler is registered, so cancelling the caller only stops the wait and
        // leaves the request in flight.
        suspendCancellableCoroutine<Any> { continuation ->
            measurementManager.registerTrigger(registrationTriggerUri, Runnable::run, SuspendingMeasurementReceiver(continuation))
        }
    }

    /**
     * @param registrationRequest source registration parameters from a website
     */
    suspend fun registerWebSource(registrationRequest: WebSourceRegistrationRequest?): Any? =
        suspendCancellableCoroutine<Any?> { continuation ->
            measurementManager.registerWebSource(registrationRequest, Runnable::run, SuspendingMeasurementReceiver(continuation))
        }

    /**
     * @param webTriggerParams trigger registration parameters from a website
     */
    suspend fun registerWebTrigger(webTriggerParams: WebTriggerRegistrationRequest?): Any? =
        suspendCancellableCoroutine<Any?> { continuation ->
            measurementManager.registerWebTrigger(webTriggerParams, Runnable::run, SuspendingMeasurementReceiver(continuation))
        }
}
