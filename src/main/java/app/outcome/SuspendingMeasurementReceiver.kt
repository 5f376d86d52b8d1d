/*
 * Adapts the platform's OutcomeReceiver callback to a suspended coroutine: the caller passes in
 * its continuation, and whichever callback fires resumes it, since a continuation can be resumed
 * only once.
 */
package app.outcome

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes the waiting caller with the result, or with the exception on error.
 */
class SuspendingMeasurementReceiver<R>(private val continuation: Continuation<R>) :
    OutcomeReceiver<R, Exception> {
    override fun onResult(result: R) = continuation.resume(result)

    override fun onError(error: Exception) = continuation.resumeWithException(error)
}
