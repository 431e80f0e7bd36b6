package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.UserData
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.model.UserInfo
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callback for handling the success and failure of a connection process to the ParticleAuthCore.
 *
 * @property exceptionHandler An exception handler for coroutine contexts.
 * @property connectCallback A callback for handling user information upon a successful connection.
 */
class ConnectSuccessCallback(
    private val exceptionHandler: CoroutineExceptionHandler,
    private val connectCallback: AuthCoreServiceCallback<UserInfo>
) : AuthCoreServiceCallback<UserData> {
    /**
     * Called when the connection to the ParticleAuthCore is successful.
     *
     * @param output The output data provided upon a successful connection.
     */
    override fun success(output: UserData) {
        AnalyticsService.pageLoginSuccessBack()

        // Wallet creation runs on IO first, and connectImpl is reached only if it returns. If it
        // throws, the exception goes to exceptionHandler instead.
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            WalletManager.createWallet(output)
            // connectImpl runs on the main thread.
            withContext(Dispatchers.Main) {
                AuthCore.connectImpl(output, connectCallback)
            }
        }
    }

    /**
     * Called when the connection to the ParticleAuthCore fails.
     *
     * @param errMsg The error information provided upon a connection failure.
     */
    override fun failure(errMsg: ErrorInfo) {
        // Posted to the main looper, so connectCallback.failure runs on the main thread whichever
        // thread calls failure.
        Handler(Looper.getMainLooper()).post {
            connectCallback.failure(errMsg)
        }
    }
}
