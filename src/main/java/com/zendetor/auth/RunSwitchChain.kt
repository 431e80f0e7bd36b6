/*
 * Switches the active chain and rebuilds the wallet for the stored user, calling back on the main
 * dispatcher; if wallet creation throws, the previous chain is restored.
 */
package com.zendetor.auth

import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.ResultCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import network.particle.chains.ChainInfo

suspend fun runSwitchChain(
    chainInfo: ChainInfo,
    callback: ResultCallback
) {
    // Missing user data throws before the chain changes, and the callback is not called.
    val userInfo = AuthCorePersist.getUserData() ?: run {
        throw IllegalArgumentException("wallet not connected")
    }
    val preChainInfo = ParticleNetwork.getChainInfo()
    ParticleNetwork.setChainInfo(chainInfo)
    try {
        WalletManager.createWallet(userInfo)
        withContext(Dispatchers.Main) {
            callback.success()
        }
    } catch (e: Exception) {
        ParticleNetwork.setChainInfo(preChainInfo)
        withContext(Dispatchers.Main) {
            callback.failure()
        }
    }
}
