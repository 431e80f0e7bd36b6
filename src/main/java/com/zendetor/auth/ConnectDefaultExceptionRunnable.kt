/*
 * Delivers a connect failure to the callback when run, built from the held throwable.
 */
package com.zendetor.auth

import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.model.UserInfo
import com.zendetor.mpc.data.ServerException

internal class ConnectDefaultExceptionRunnable(
    private val connectCallback: AuthCoreServiceCallback<UserInfo>,
    private val throwable: Throwable
): Runnable {
    override fun run() {
        // A null message yields the text "null"; the code is -1 unless the throwable is a
        // ServerException.
        connectCallback.failure(
            ErrorInfo(
                throwable.message.toString(),
                if (throwable is ServerException) throwable.code else -1
            )
        )
    }
}
