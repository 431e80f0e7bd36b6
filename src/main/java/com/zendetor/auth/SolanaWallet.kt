/*
 * Exposes Solana signing and sending for the connected user, reading the address from
 * AuthCorePersist and passing each input straight to SignService or RPCApi without transforming it
 * locally. Every method except getAddress asserts that the current chain is Solana, but only
 * signMessage also requires persisted user data before delegating.
 */
package com.zendetor.auth

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.zendetor.auth.api.RPCApi
import com.zendetor.auth.data.AuthCoreSignCallback
import com.zendetor.auth.data.req.JsonRpcRequest
import com.zendetor.auth.data.req.JsonRpcResponse
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.sign.SignService
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.SignAllOutput
import com.zendetor.base.data.SignOutput
import com.zendetor.mpc.data.ServerException

/**
 * solana wallet function
 */
@Keep
class SolanaWallet {

    fun getAddress() = AuthCorePersist.getUserData()?.solanaWallet?.publicAddress

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun signMessage(message: String, callback: AuthCoreSignCallback<SignOutput>) {
        assert(ParticleNetwork.getChainInfo().isSolanaChain)
        requireNotNull(AuthCorePersist.getUserData()) { "wallet not connected" }
        // The message is passed unhashed as both the payload and the third argument, unlike the
        // EVM personal-sign path.
        SignService.personalSign(message, callback, message)
    }

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun signTransaction(transaction: String, callback: AuthCoreSignCallback<SignOutput>) {
        assert(ParticleNetwork.getChainInfo().isSolanaChain)
        // No user data check is made before delegating.
        SignService.signTransaction(transaction, callback)
    }

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun signAllTransactions(serializedTransactions: List<String>, callback: AuthCoreSignCallback<SignAllOutput>) {
        assert(ParticleNetwork.getChainInfo().isSolanaChain)
        SignService.signAllTransaction(serializedTransactions, callback)
    }

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun signAndSendTransaction(serializedTransaction: String, callback: AuthCoreSignCallback<SignOutput>) {
        assert(ParticleNetwork.getChainInfo().isSolanaChain)
        // Uses the String overload of SignService.sendTx, whereas the EVM wallet uses the
        // EVMTransaction overload.
        SignService.sendTx(serializedTransaction, callback)
    }

    suspend fun request(payload: JsonRpcRequest): JsonRpcResponse<JsonElement> {
        assert(ParticleNetwork.getChainInfo().isSolanaChain)
        return RPCApi.request(payload)
    }
}
