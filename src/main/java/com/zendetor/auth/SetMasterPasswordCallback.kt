/*
 * Wraps a callback: success starts MasterPwdService's set flow with it and false; failure is
 * forwarded to it on the main thread.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.ui.masterpwd.MasterPwdService
import com.zendetor.base.data.ErrorInfo

class SetMasterPasswordCallback(private val callback: MasterPwdServiceCallback) :
    MasterPwdServiceCallback {
    override fun success() {
        // Called directly on the current thread, without posting.
        MasterPwdService.startSet(callback, false)
    }

    override fun failure(errMsg: ErrorInfo) {
        Handler(Looper.getMainLooper()).post {
            callback.failure(errMsg)
        }
    }
}
