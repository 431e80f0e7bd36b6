/*
 * Exposes EVM signing and sending for the connected user by checking chain and login state, then
 * handing the work to SignService. Personal-sign messages are first hashed locally, and the
 * original hex travels alongside the hash. The string form of sendTransaction either routes
 * through the IAA service or decodes the string and falls back to the EVMTransaction overload.
 * Address and login state are read from AuthCorePersist on every call; the class holds no state of
 * its own.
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
import com.zendetor.auth.utils.EthersUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.iaa.FeeMode
import com.zendetor.base.iaa.FeeModeNative
import com.zendetor.base.iaa.IAAService
import com.zendetor.base.iaa.MessageSigner
import com.zendetor.base.isSupportedERC4337
import com.zendetor.base.model.EVMTransaction
import com.zendetor.base.model.EVMTransactionUtil
import com.zendetor.base.utils.HexUtils
import com.zendetor.mpc.data.ServerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.web3j.utils.Numeric

/**
 * evm wallet function
 */
@Keep
class EVMWallet {

    /**
     * Null when no user data is persisted or the user has no EVM wallet entry; the send paths
     * treat null as not connected.
     */
    fun getAddress() = AuthCorePersist.getUserData()?.evmWallet?.publicAddress

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun personalSign(hexUnSignedMessage: String, callback: AuthCoreSignCallback<SignOutput>){
        // Signs the hash from processPersonalSign, while the untouched input, with any prefix
        // still on it, goes to SignService as the third argument.
        val newHexUnSignedMessage = processPersonalSign(hexUnSignedMessage)
        SignService.personalSign(newHexUnSignedMessage, callback, hexUnSignedMessage)
    }
    @Throws(ServerException::class, IllegalArgumentException::class)
    fun personalSignUnique(hexUnSignedMessage: String, callback: AuthCoreSignCallback<SignOutput>){
        // Same preparation as personalSign; only the SignService entry point differs.
        val newHexUnSignedMessage = processPersonalSign(hexUnSignedMessage)
        SignService.personalSignUnique(newHexUnSignedMessage, callback, hexUnSignedMessage)
    }

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun signTypedData(data: String, callback: AuthCoreSignCallback<SignOutput>) {
        assert(ParticleNetwork.getChainInfo().isEvmChain)
        // Throws IllegalArgumentException with "wallet not connected" before SignService is
        // reached; the typed data string is passed on unchanged.
        requireNotNull(AuthCorePersist.getUserData()) { "wallet not connected" }
        SignService.signTypedData(data, callback)
    }
    @Throws(ServerException::class, IllegalArgumentException::class)
    fun signTypedDataUnique(data: String, callback: AuthCoreSignCallback<SignOutput>) {
        assert(ParticleNetwork.getChainInfo().isEvmChain)
        requireNotNull(AuthCorePersist.getUserData()) { "wallet not connected" }
        SignService.signTypedDataUnique(data, callback)
    }

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun sendTransaction(transaction: EVMTransaction, callback: AuthCoreSignCallback<SignOutput>) {
        assert(ParticleNetwork.getChainInfo().isEvmChain)
        requireNotNull(AuthCorePersist.getUserData()) { "wallet not connected" }
        // Both checks are needed, because user data may exist while its EVM wallet or address is
        // null.
        requireNotNull(getAddress()) { "wallet not connected" }
        SignService.sendTx(transaction, callback)
    }

    @Throws(ServerException::class, IllegalArgumentException::class)
    fun sendTransaction(
        transaction: String,
        callback: AuthCoreSignCallback<SignOutput>,
        feeMode: FeeMode = FeeModeNative()
    ) {
        assert(ParticleNetwork.getChainInfo().isEvmChain)
        // In AA mode a missing IAA service or EVM address throws here; otherwise this returns at
        // once, and the outcome arrives only through callback from a coroutine on Dispatchers.IO.
        // feeMode applies only on this branch.
        if (ParticleNetwork.isAAModeEnable()) {
            val iaaService = getBiconomyService()
            requireNotNull(getAddress()) { "wallet not connected" }
            CoroutineScope(Dispatchers.IO).launch {
                // The signer delegates to AuthCore.evm.personalSign and adapts its
                // AuthCoreSignCallback to the WebServiceCallback that the IAA service expects.
                val messageSigner = object : MessageSigner {
                    override fun signMessage(
                        message: String,
                        callback1: WebServiceCallback<SignOutput>,
                        chainId: Long?
                    ) {
                        AuthCore.evm.personalSign(message, object :
                            AuthCoreSignCallback<SignOutput> {
                            override fun success(output: SignOutput) {
                                callback1.success(output)
                            }

                            override fun failure(errMsg: ErrorInfo) {
                                callback1.failure(errMsg)
                            }
                        })
                    }

                    // Throws NullPointerException if the EVM address is gone by the time it is read.
                    override fun eoaAddress(): String = getAddress()!!
                }
                // Results from the IAA service are forwarded to the caller's callback one to one,
                // on whatever thread the service calls back on.
                iaaService.quickSendTransaction(transaction, feeMode, messageSigner, object :
                    WebServiceCallback<SignOutput> {
                    override fun success(output: SignOutput) {
                        callback.success(output)
                    }

                    override fun failure(errMsg: ErrorInfo) {
                        callback.failure(errMsg)
                    }

                })
            }
        } else {
            // Delegates to the EVMTransaction overload, so the non-AA path repeats its user data
            // and address checks.
            sendTransaction(EVMTransactionUtil.decodeTransaction(transaction), callback)
        }
    }

    /**
     * Passes the payload to RPCApi unchanged. Unlike the signing methods, it makes no chain or
     * login check, and because it is suspend it must be called from a coroutine.
     */
    suspend fun request(payload: JsonRpcRequest): JsonRpcResponse<JsonElement> {
        return RPCApi.request(payload)
    }

    /// private

    private fun processPersonalSign(hexUnSignedMessage:String): String {
        assert(ParticleNetwork.getChainInfo().isEvmChain)
        // These guards run before any hashing, so an unconnected wallet throws
        // IllegalArgumentException without touching the message.
        requireNotNull(AuthCorePersist.getUserData()) { "wallet not connected" }

        // Numeric.cleanHexPrefix strips a leading "0x" only when present, so "0xabcd" and "abcd"
        // both become "abcd" and hash the same.
        val hexUnSignedMessage = Numeric.cleanHexPrefix(hexUnSignedMessage)
        val unsignedHash = EthersUtils.hashPersonalMessage(hexUnSignedMessage)
        return HexUtils.encode(unsignedHash)
    }

    /// IAAService
    private fun assertBiconomySend() {
        if (ParticleNetwork.getIAAService() != null && ParticleNetwork.getAAService()
                .isAAModeEnable()
        ) {
            if (!ParticleNetwork.getChainInfo().isSupportedERC4337) {
                throw RuntimeException("BiconomyService is enable, but current chain is not supported")
            }
        }
    }

    fun getBiconomyService(): IAAService {
        // Throws NullPointerException carrying a setup message when ParticleNetwork has no IAA
        // service registered.
        return ParticleNetwork.getIAAService() ?: throw NullPointerException("biconomy service is null,call ParticleNetwork.setBiconomyService() first!")
    }

}
