/*
 * When run, reports a connect failure, mapping an unknown host to a fixed network error and any
 * other throwable to its message and code.
 */
package com.zendetor.auth

import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.model.UserInfo
import com.zendetor.mpc.data.ServerException
import java.net.UnknownHostException

internal class ConnectUnknownHostRunnable(
    private val throwable: Throwable,
    private val connectCallback: AuthCoreServiceCallback<UserInfo>
): Runnable {
    override fun run() {
        if (throwable is UnknownHostException) {
            // An unresolved host always reports code 10001, ignoring the exception's own message.
            connectCallback.failure(
                ErrorInfo("Network error", 10001)
            )
        } else {
            // A null message prints as "null", and a throwable that is not a ServerException gets
            // code -1.
            connectCallback.failure(
                ErrorInfo(
                    throwable.message.toString(),
                    if (throwable is ServerException) throwable.code else -1
                )
            )
        }
    }
}
