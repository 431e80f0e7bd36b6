/*
 * Queues an uncaught connect failure on the main looper, so the runnable that reports it to the
 * callback runs on the main thread instead of on the thread where the coroutine failed.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.base.model.UserInfo
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Same as the other connect handlers, but ConnectUnknownHostRunnable takes the exception first and
 * the callback second.
 */
internal class ConnectLoginExceptionHandler(
    private val connectCallback: AuthCoreServiceCallback<UserInfo>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    /**
     * kotlinx.coroutines calls this only for an exception that no code caught; the context
     * argument goes unused.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Handler(Looper.getMainLooper()).post(
            ConnectUnknownHostRunnable(
                exception,
                connectCallback
            )
        )
    }
}
