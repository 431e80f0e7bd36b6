/*
 * Coroutine exception handler that turns an uncaught exception into a failure on
 * AuthCore.sendCodeCallback, posted to the main looper so the callback runs on the main thread.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.base.data.ErrorInfo
import com.zendetor.mpc.data.ServerException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SendCodeExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Handler(Looper.getMainLooper()).post {
            AuthCore.sendCodeCallback?.failure(
                ErrorInfo(
                    exception.message.toString(), when (exception) {
                        is ServerException -> {
                            // A ServerException keeps its server code; any other exception gets
                            // -1, and a null message becomes the text "null" through toString.
                            exception.code
                        }
                        else -> {
                            -1
                        }
                    }
                )
            )
        }
    }
}
