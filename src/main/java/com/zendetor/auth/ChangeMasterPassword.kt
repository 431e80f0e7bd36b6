/*
 * Runs MasterPwdService.startRecover and, when that succeeds, startSet with the caller's callback,
 * passing true to both. AuthCore.syncUserInfo runs first, and a MASTER_PASSWORD_CHANGED status
 * starts this chain at once. Otherwise the chain starts only when AuthCore.userInfo is non-null
 * and hasSetMasterPassword is true. Each failure reaches the callback through the main looper.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.data.SyncUserInfoStatus
import com.zendetor.auth.data.userNotConnectedError
import com.zendetor.auth.ui.masterpwd.MasterPwdService
import com.zendetor.base.data.ErrorInfo

suspend fun changeMasterPassword(callback: MasterPwdServiceCallback) {
    val syncStatus = AuthCore.syncUserInfo()
    // This branch returns before the connected-user and hasSetMasterPassword checks, so it runs
    // even when userInfo is null.
    if (syncStatus == SyncUserInfoStatus.MASTER_PASSWORD_CHANGED) {
        MasterPwdService.startRecover(object : MasterPwdServiceCallback {
            override fun success() {
                // The caller's callback goes to startSet unwrapped, so its results are not posted
                // to the main looper here.
                MasterPwdService.startSet(callback, true)
            }

            override fun failure(errMsg: ErrorInfo) {
                Handler(Looper.getMainLooper()).post {
                    callback.failure(errMsg)
                }
            }
        }, true)
        return
    }
    val userInfo = AuthCore.userInfo ?: run {
        Handler(Looper.getMainLooper()).post {
            callback.failure(ErrorInfo("wallet not connected", userNotConnectedError.code))
        }
        return
    }
    if (!userInfo.securityAccount.hasSetMasterPassword) {
        Handler(Looper.getMainLooper()).post {
            callback.failure(ErrorInfo("master password not set", 1004))
        }
        return
    }
    MasterPwdService.startRecover(object : MasterPwdServiceCallback {
        override fun success() {
            MasterPwdService.startSet(callback, true)
        }

        override fun failure(errMsg: ErrorInfo) {
            Handler(Looper.getMainLooper()).post {
                callback.failure(errMsg)
            }
        }
    }, true)
}
