/*
 * Hands an uncaught connect failure to the callback by queuing a runnable on the main looper. Its
 * key is CoroutineExceptionHandler, so adding it to a context replaces any other exception handler
 * there.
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
 * Sends uncaught connect failures through ConnectExceptionRunnable on the main thread; it takes its
 * arguments in callback-then-exception order.
 */
internal class ConnectSocialExceptionHandler(
    private val connectCallback: AuthCoreServiceCallback<UserInfo>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // post returns at once, so the failing coroutine is not held while the callback waits for
        // its turn on the main thread.
        Handler(Looper.getMainLooper()).post(
            ConnectExceptionRunnable(
                connectCallback,
                exception
            )
        )
    }
}
