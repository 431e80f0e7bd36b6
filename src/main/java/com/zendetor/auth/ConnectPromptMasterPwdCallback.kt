package com.zendetor.auth

import android.os.Handler
import android.os.Looper
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.data.UserData
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.login.AuthCoreLoginService
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.model.SecurityAccountConfigPromptSetting
import com.zendetor.base.model.UserInfo

/**
 * A callback for handling master password prompts during authentication.
 *
 * @property connectCallback Callback to be invoked upon successful or failed master password setup.
 * @property userData User data associated with the user.
 * @property promptMasterPasswordSetting Setting indicating whether to force the user to set a master password.
 */
class ConnectPromptMasterPwdCallback(
    private val connectCallback: AuthCoreServiceCallback<UserInfo>,
    private val userData: UserData,
    private val promptMasterPasswordSetting: Int
) : MasterPwdServiceCallback {
    /**
     * Invoked when the master password setup is successful.
     *
     * Notifies listeners and invokes the success callback with user information.
     */
    override fun success() {
        // Success reaches connectCallback before the login is logged and before listeners are
        // told. No analytics call is made here.
        connectCallback.success(userData.info)
        AuthCoreLoginService.logWithParticleAuthCore(userData.info)

        // A throwing listener is only printed, but it skips the listeners after it. Success is
        // already delivered.
        try {
            AuthCore.listeners.forEach {
                it.onConnect(userData.info)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Invoked when the master password setup fails.
     *
     * Logs out the user when [promptMasterPasswordSetting] is FORCE, then notifies the
     * failure to the connect callback on the main thread.
     *
     * @param errMsg Error information about the failure.
     */
    override fun failure(errMsg: ErrorInfo) {
        // The session is cleared only when the setting is FORCE. Otherwise the user stays logged
        // in and only the error is reported.
        if (promptMasterPasswordSetting == SecurityAccountConfigPromptSetting.FORCE.value) {
            AuthCorePersist.logout()
        }
        // Posted so connectCallback.failure runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            connectCallback.failure(errMsg)
        }
    }

}
