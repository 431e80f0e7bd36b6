/*
 * Coroutine exception handler that turns any uncaught exception into a MasterPwdServiceCallback
 * failure. The failure is posted to the main looper rather than run on the thread that threw.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.base.data.ErrorInfo
import com.zendetor.mpc.data.ServerException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ChangeMasterPasswordExceptionHandler(
    private val callback: MasterPwdServiceCallback
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Handler(Looper.getMainLooper()).post {
            // A null message becomes the text "null". The code is the ServerException code, or -1
            // for any other exception type.
            callback.failure(
                ErrorInfo(exception.message.toString(), (exception as? ServerException)?.code ?: -1)
            )
        }
    }
}
