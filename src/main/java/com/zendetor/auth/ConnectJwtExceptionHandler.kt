package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.base.model.UserInfo
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Sends any uncaught connect failure to the callback through ConnectDefaultExceptionRunnable, posted to
 * the main thread instead of running on the failing thread.
 */
internal class ConnectJwtExceptionHandler(
    private val connectCallback: AuthCoreServiceCallback<UserInfo>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Handler(Looper.getMainLooper()).post(
            ConnectDefaultExceptionRunnable(
                connectCallback,
                exception
            )
        )
    }
}
