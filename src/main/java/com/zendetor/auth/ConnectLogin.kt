package com.zendetor.auth

import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.req.LoginReq
import com.zendetor.base.model.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Connects and logs in a user with the provided parameters and a result callback.
 *
 * @param loginReq The login request containing authentication details.
 * @param connectCallback The callback notified of the connection result.
 */
internal suspend fun connectLogin(
    loginReq: LoginReq,
    connectCallback: AuthCoreServiceCallback<UserInfo>
) {
    // The wallet is created only after login returns, and from the same login data.
    val data = ParticleApi.login(loginReq)

    WalletManager.createWallet(data)

    // The callback step is switched to the main thread once the wallet exists.
    withContext(Dispatchers.Main) {
        connectUserData(data, connectCallback)
    }
}
