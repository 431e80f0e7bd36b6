/*
 * Starts the master-password setup flow once user info has been synced. A MASTER_PASSWORD_CHANGED
 * result hands off to wallet recovery through a SetMasterPasswordCallback wrapping the caller's
 * callback. Otherwise, a connected user without a master password is sent to
 * MasterPwdService.startSet. Every failure is posted to the main looper.
 */
package com.zendetor.auth

import android.os.Handler
import android.os.Looper

import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.data.SyncUserInfoStatus
import com.zendetor.auth.data.userNotConnectedError
import com.zendetor.auth.ui.masterpwd.MasterPwdService
import com.zendetor.base.data.ErrorInfo

suspend fun runSetMasterPassword(callback: MasterPwdServiceCallback, setPwdSkipStep1: Boolean) {
    try {
       when(AuthCore.syncUserInfo()){
           SyncUserInfoStatus.MASTER_PASSWORD_CHANGED -> {
               AuthCore.recoverWallet(SetMasterPasswordCallback(callback))
           }
           else -> {
               val userInfo = AuthCore.userInfo
               if(userInfo==null){
                   Handler(Looper.getMainLooper()).post {
                       callback.failure(ErrorInfo("wallet not connected", userNotConnectedError.code))
                   }
                   return
               }
               // A password that is already set is rejected with code 1004 rather than restarting
               // setup.
               if(userInfo.securityAccount.hasSetMasterPassword){
                   Handler(Looper.getMainLooper()).post {
                       callback.failure(ErrorInfo("master password has set", 1004))
                   }
                   return
               }
               MasterPwdService.startSet(callback, false, setPwdSkipStep1)
           }
       }
    } catch (e: Exception) {
        // Exceptions use code -1, and a null message becomes the text "null".
        Handler(Looper.getMainLooper()).post {
            callback.failure(ErrorInfo(e.message.toString(), -1))
        }
    }
}
