/*
 * Exchanges a JWT for user data with ParticleApi.loginWithThirdParty and creates a wallet from it.
 * It then calls AuthCore.connectImpl on the main dispatcher.
 */
package com.zendetor.auth

import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.base.model.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectWithJwt(jwt: String, connectCallback: AuthCoreServiceCallback<UserInfo>) {
    // If login or wallet creation throws, the exception leaves this function and connectCallback
    // is never reached here.
    val userData = ParticleApi.loginWithThirdParty(jwt)
    WalletManager.createWallet(userData)
    // Finish the connection on the main thread
    withContext(Dispatchers.Main) {
        AuthCore.connectImpl(
            userData,
            connectCallback
        )
    }
}
