/*
 * Runnable that reports a master-password failure to the callback, using the server's code for a
 * ServerException and -1 otherwise, with the message text ("null" if absent).
 */
package com.zendetor.auth

import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.base.data.ErrorInfo
import com.zendetor.mpc.data.ServerException

internal class SetMasterPasswordFailure(private val callback: MasterPwdServiceCallback, private val throwable: Throwable): Runnable {
    override fun run() {
        callback.failure(
            ErrorInfo(
                throwable.message.toString(),
                if (throwable is ServerException) {
                    throwable.code
                } else {
                    -1
                }))
    }

}
