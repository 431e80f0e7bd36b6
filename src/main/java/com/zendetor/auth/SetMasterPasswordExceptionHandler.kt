/*
 * Coroutine exception handler that builds a SetMasterPasswordFailure from the given callback and
 * the uncaught exception and posts it to the main looper, so it runs on the main thread.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.MasterPwdServiceCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SetMasterPasswordExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val callback: MasterPwdServiceCallback
) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Handler(Looper.getMainLooper()).post(SetMasterPasswordFailure(callback, exception))
    }
}
