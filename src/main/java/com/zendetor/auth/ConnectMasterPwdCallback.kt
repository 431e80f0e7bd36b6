package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.data.UserData
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.login.AuthCoreLoginService
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.model.UserInfo

/**
 * A callback for handling master password recovery during the ParticleAuthCore.
 *
 * @property connectCallback The callback for handling connection status and user information.
 * @property userData The user data associated with the user.
 */
class ConnectMasterPwdCallback(
    private val connectCallback: AuthCoreServiceCallback<UserInfo>,
    private val userData: UserData
) : MasterPwdServiceCallback {
    /**
     * Called when the connection is established successfully.
     * Notifies listeners and sends a success message.
     */
    override fun success() {
        AnalyticsService.pageLoginSuccessBack()

        // Success reaches connectCallback before the login is logged and before listeners are
        // told.
        connectCallback.success(userData.info)
        AuthCoreLoginService.logWithParticleAuthCore(userData.info)

        // A throwing listener is only printed, but it skips the listeners after it.
        try {
            AuthCore.listeners.forEach {
                it.onConnect(userData.info)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when the connection fails.
     * Logs out the user and posts the failure status to the main thread.
     *
     * @param errMsg The error information for the failure.
     */
    override fun failure(errMsg: ErrorInfo) {
        // Any failure to recover the master password clears the session before the error is reported.
        AuthCorePersist.logout()
        // Posted so connectCallback.failure runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            connectCallback.failure(errMsg)
        }
    }

}
