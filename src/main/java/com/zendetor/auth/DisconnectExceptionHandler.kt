package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.base.model.ResultCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for disconnecting from the ParticleAuthCore.
 *
 * This handler is used to catch and handle exceptions that may occur during the disconnection process.
 * It receives the provided ResultCallback and invokes the DisconnectFailureRunnable on the main thread
 * to handle exceptions.
 *
 * @property callback The ResultCallback to be notified of the disconnection result.
 */
class DisconnectExceptionHandler(key: CoroutineExceptionHandler.Key, private val callback: ResultCallback): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Exception handler function for handling exceptions that occur during disconnection from the ParticleAuthCore.
     *
     * @param context The coroutine context.
     * @param exception The exception that occurred.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is not forwarded, since only callback goes into
        // DisconnectFailureRunnable. Posting to the main looper runs it on the main thread,
        // whichever thread raised the exception.
        Handler(Looper.getMainLooper()).post(DisconnectFailureRunnable(callback))
    }

}
