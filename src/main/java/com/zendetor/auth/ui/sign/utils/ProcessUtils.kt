/*
 * Signs messages, EIP-712 typed data and transactions with a key share decrypted from the current
 * chain wallet, and relays signed transactions over JSON-RPC. EVM and Tron paths use Ecdsa, and
 * other chains use EdDsa with Solana transaction formats. Each signing call sends the message, the
 * AuthParam built from the user and payment token, and the server URL to the MPC signer, then
 * packs the returned r, s and v or raw signature. Some inputs come from shared state that must be
 * set before these calls: SignActivity.type, SignService.solTransaction and
 * SignService.transaction.
 */
package com.zendetor.auth.ui.sign.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zendetor.auth.AuthCore
import com.zendetor.auth.WalletManager
import com.zendetor.auth.api.RPCApi
import com.zendetor.auth.data.SigTx
import com.zendetor.auth.data.SignedType
import com.zendetor.auth.data.UserData
import com.zendetor.auth.data.req.JsonRpcRequest
import com.zendetor.auth.data.req.JsonRpcResponse
import com.zendetor.auth.data.req.SendTransactionResult
import com.zendetor.auth.ext.from
import com.zendetor.auth.ui.sign.SignActivity
import com.zendetor.auth.ui.sign.SignService
import com.zendetor.auth.utils.EthersUtils
import com.zendetor.auth.utils.SolanaUtils
import com.zendetor.auth.utils.TronUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.isTron
import com.zendetor.base.utils.Base64Utils
import com.zendetor.base.utils.HexUtils
import com.zendetor.base.utils.toHexStr
import com.zendetor.mpc.Ecdsa
import com.zendetor.mpc.EdDsa
import com.zendetor.mpc.data.AuthParam
import com.zendetor.mpc.utils.JSON
import com.zendetor.mpc.utils.parse
import com.zendetor.mpc.utils.stringify
import java.nio.ByteBuffer
import com.blankj.utilcode.util.LogUtils
import org.p2p.solanaj.core.PublicKey
import org.p2p.solanaj.core.SerializeConfig
import org.p2p.solanaj.core.Transaction
import org.p2p.solanaj.model.types.RpcSendTransactionConfig
import org.p2p.solanaj.utils.crypto.Base58Utils
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

object ProcessUtils {

    /**
     * On EVM chains the input is treated as hex and the result is the concatenated r, s and v from
     * EthersUtils. On other chains the input is decoded as base58 instead, and the result is
     * base64.
     */
    suspend fun signMessage(
        hexUnSignedMessage: String,
        userData: UserData,
        paymentToken: String?
    ): String {
        LogUtils.d("signMessage", "paymentToken: $paymentToken")
        return if (ParticleNetwork.isEvmChain()) {
            val p2Key = WalletManager.decryptWallet(userData, userData.currChainWallet)
            // Reads the screen-wide SignActivity.type, so the caller must set it before signing;
            // only MessageUnique turns the unique flag on.
            val isUnique = SignActivity.type == SignedType.MessageUnique
            val signatureData = Ecdsa.from(p2Key)
                .sign(
                    ParticleNetwork.serverUrl("https://api.particle.network"),
                    AuthParam.from(userData, paymentToken),
                    hexUnSignedMessage,
                    isUnique
                )
            EthersUtils.concatSig(signatureData.r, signatureData.s, signatureData.v)
        } else {
            // Despite the parameter name, this path expects base58 and re-encodes it as hex
            // because the EdDsa signer takes hex.
            val unsigned = HexUtils.encode(Base58Utils.decode(hexUnSignedMessage))
            val p2Key = WalletManager.decryptWallet(userData, userData.currChainWallet)
            val signData = EdDsa.from(p2Key).sign(
                ParticleNetwork.serverUrl("https://api.particle.network"),
                AuthParam.from(userData, paymentToken),
                unsigned
            )
            // SolanaUtils.concatSig turns the signer output into raw signature bytes, which are
            // then base64-encoded for the caller.
            Base64Utils.encode(SolanaUtils.concatSig(signData))
        }
    }

    /**
     * Always uses Ecdsa whatever chain is active, so it only suits EVM-style typed data.
     */
    suspend fun signTyptedData(
        hexUnSignedMessage: String,
        userData: UserData,
        paymentToken: String?
    ): String {
        val p2Key = WalletManager.decryptWallet(userData, userData.currChainWallet)
        val isUnique = SignActivity.type == SignedType.TypedDataUnique

        // The hex input holds the typed-data JSON text: the 0x prefix is removed, the hex is
        // decoded to bytes, and the bytes become a String in the platform charset.
        val dataEncoder =
            StructuredDataEncoder(String(HexUtils.decode(Numeric.cleanHexPrefix(hexUnSignedMessage))))
        // The signer receives the 32-byte structured-data hash rather than the JSON itself, which
        // is why the hash is hex-encoded next.
        val dataHash = dataEncoder.hashStructuredData()
        val hexUnDataHash = HexUtils.encode(dataHash)

        val signatureData = Ecdsa.from(p2Key)
            .sign(
                ParticleNetwork.serverUrl("https://api.particle.network"),
                AuthParam.from(userData, paymentToken),
                hexUnDataHash,
                isUnique
            )
        return EthersUtils.concatSig(signatureData.r, signatureData.s, signatureData.v)
    }

    /**
     * Tron is checked inside the EVM branch, so a Tron chain reports as EVM here. The Solana
     * branch signs SignService.solTransaction, not the transaction argument, and fails with a null
     * pointer if that field is unset.
     */
    suspend fun signAndSendTransaction(
        transaction: String,
        userData: UserData,
        paymentToken: String?
    ): SendTransactionResult {
        if (ParticleNetwork.isEvmChain()) {
            return if (ParticleNetwork.getChainInfo().isTron()) {
                sendTronTx(transaction, userData, paymentToken)
            } else {
                sendEvmTx(transaction, userData, paymentToken)
            }
        } else {
            val p2Key = WalletManager.decryptWallet(userData, userData.currChainWallet)

            // build tx
            val txStr = SignService.solTransaction!!.let { base58Trans ->
                // base58 to base64
                try {
                    // Parsing as a legacy transaction comes first, and an
                    // IndexOutOfBoundsException from this parse or the later steps sends control
                    // to the versioned path below.
                    val transaction = Transaction.from(Base58Utils.decode(base58Trans))
                    // The compiled message bytes are what the signature covers, not the whole
                    // transaction.
                    val unSignedMessage = transaction.compileMessage().serialize()

                    // sign
                    val signData = EdDsa.from(p2Key).sign(
                        ParticleNetwork.serverUrl("https://api.particle.network"),
                        AuthParam.from(userData, paymentToken),
                        HexUtils.encode(unSignedMessage)
                    )

                    // sign set
                    transaction.addSignature(
                        PublicKey(AuthCore.solana.getAddress()!!),
                        SolanaUtils.concatSig(signData)
                    )
                    // Serializing without requiring all signatures lets a transaction that still
                    // needs other signers be sent with only this wallet's signature in place.
                    Base64Utils.encode(
                        transaction.serialize(
                            SerializeConfig(
                                requireAllSignatures = false,
                                verifySignatures = false
                            )
                        )
                    )
                } catch (e: IndexOutOfBoundsException) {
                    // not a legacy transaction, handle it as a versioned one
                    val transaction = if (base58Trans.isBase58()) {
                        // VersionedTransaction.from takes base64, so base58 input is converted
                        // first.
                        org.sol4k.VersionedTransaction.from(Base64Utils.encode(Base58Utils.decode(base58Trans)))
                    } else {
                        // Input that fails the base58 check is passed through as if it were
                        // already base64.
                        org.sol4k.VersionedTransaction.from(base58Trans)
                    }
                    // As in the legacy path, only the message bytes are signed.
                    val unSignedMessage = transaction.message.serialize()

                    // sign
                    val signData = EdDsa.from(p2Key).sign(
                        ParticleNetwork.serverUrl("https://api.particle.network"),
                        AuthParam.from(userData, paymentToken),
                        HexUtils.encode(unSignedMessage)
                    )
                    // sol4k stores the signature as a base58 string, unlike the raw bytes used in
                    // the legacy path.
                    transaction.addSignature(org.sol4k.Base58.encode(SolanaUtils.concatSig(signData)))
                    Base64Utils.encode(transaction.serialize())
                }
            }
            // sendtransaction
            val sigRes = RPCApi.request<JsonElement>(
                JsonRpcRequest(
                    method = "sendTransaction",
                    params = listOf(txStr, RpcSendTransactionConfig())
                )
            )
            // result is null when the RPC reply has no result, for example when error is set.
            return SendTransactionResult(sigRes.id, sigRes.result?.asString, sigRes.error)
        }
    }

    //sign
    suspend fun signTransaction(
        transaction: String,
        userData: UserData,
        paymentToken: String?
    ): String {
        // Unlike signAndSendTransaction, this signs the string passed in and makes no RPC call;
        // the base64 transaction it returns is left for the caller to send.
        val p2Key = WalletManager.decryptWallet(userData, userData.currChainWallet)
        transaction.let { base58Trans ->
            // base58 to base64
            return try {
                val transaction = Transaction.from(Base58Utils.decode(base58Trans))
                val signMessage = transaction.compileMessage().serialize()

                // sign
                val signData = EdDsa.from(p2Key).sign(
                    ParticleNetwork.serverUrl("https://api.particle.network"),
                    AuthParam.from(userData, paymentToken),
                    HexUtils.encode(signMessage)
                )
                // The public key is read from AuthCore.solana, and the !! means the address must
                // already be known before signing.
                transaction.addSignature(
                    PublicKey(AuthCore.solana.getAddress()!!),
                    SolanaUtils.concatSig(signData)
                )
                //return the transaction
                Base64Utils.encode(
                    transaction.serialize(
                        SerializeConfig(
                            requireAllSignatures = false,
                            verifySignatures = false
                        )
                    )
                )
            } catch (e: IndexOutOfBoundsException) {
                // The trace is only printed, and the exception is otherwise treated as the sign
                // that the input is a versioned transaction.
                e.printStackTrace()
                // not a legacy transaction, handle it as a versioned one
                val transaction = if (base58Trans.isBase58()) {
                    org.sol4k.VersionedTransaction.from(Base64Utils.encode(Base58Utils.decode(base58Trans)))
                } else {
                    org.sol4k.VersionedTransaction.from(base58Trans)
                }
                val unSignedMessage = transaction.message.serialize()
                // sign
                val signData = EdDsa.from(p2Key).sign(
                    ParticleNetwork.serverUrl("https://api.particle.network"),
                    AuthParam.from(userData, paymentToken),
                    HexUtils.encode(unSignedMessage)
                )

                //sign set
                transaction.addSignature(org.sol4k.Base58.encode(SolanaUtils.concatSig(signData)))
                // Versioned transactions are serialized by sol4k with no signature checks applied
                // here.
                Base64Utils.encode(transaction.serialize())
            }
        }

    }

    //all sign
    suspend fun signAllTransactions(
        transactions: List<String>,
        userData: UserData,
        paymentToken: String?
    ): List<String>{
        // Signs one by one in input order, so output index i matches input index i; an empty list
        // gives an empty list, and the first failure stops the loop and no partial list is
        // returned.
        val transList = mutableListOf<String>()
        for (transaction in transactions) {
            val signedTransaction = ProcessUtils.signTransaction(
                transaction = transaction,
                userData = userData,
                paymentToken = paymentToken
            )
            transList.add(signedTransaction)
        }
        return transList
    }

    suspend fun sendTronTx(
        transaction: String,
        userData: UserData,
        paymentToken: String?
    ): SendTransactionResult {
        // TronUtils builds the transaction object from the JSON text, and the result must carry a
        // txID field.
        val tx = TronUtils.buildTransaction(JSON.parse<JsonObject>(transaction))
        // The Tron txID is what gets signed, so no extra hashing happens here.
        val txID = tx.get("txID").asString
        val p2Key = WalletManager.decryptWallet(userData, userData.currChainWallet)
        val signature = Ecdsa.from(p2Key).sign(
            ParticleNetwork.serverUrl("https://api.particle.network"),
            AuthParam.from(userData, paymentToken),
            txID
        )
        val sig = JsonArray()
        // The signature is one hex string made of r, then s, then a literal 0, then v, stored as
        // the single entry of a JSON array.
        sig.add("${signature.r}${signature.s}0${signature.v}")
        tx.add("signature", sig)
        // The whole signed transaction JSON is hex-encoded with a prefix and sent through
        // eth_sendRawTransaction.
        val rawTx = HexUtils.encodeWithPrefix(JSON.stringify(tx).toByteArray())

        val sigRes = RPCApi.request<JsonElement>(
            JsonRpcRequest(
                method = "eth_sendRawTransaction",
                params = listOf(rawTx)
            )
        )
        return SendTransactionResult(sigRes.id, sigRes.result?.asString, sigRes.error)
    }

    suspend fun sendEvmTx(
        transaction: String,
        userData: UserData,
        paymentToken: String?
    ): SendTransactionResult {
        val p2Key = WalletManager.decryptWallet(userData, userData.currChainWallet)
        val jsonObj = JSON.parse<JsonObject>(transaction)
        // fill in a missing or empty nonce and a missing chain id
        if (jsonObj.has("nonce")) {
            if (jsonObj.get("nonce").asString.isNullOrEmpty()) {
                jsonObj.addProperty("nonce", "0x0")
            }
        } else {
            jsonObj.addProperty("nonce", "0x0")
        }
        if (!jsonObj.has("chainId")) {
            // A missing chainId is filled from the active chain, while an existing value is left
            // as it is.
            jsonObj.addProperty("chainId", ParticleNetwork.getChainId().toString().toHexStr())
        }
        val signTx = Ecdsa.from(p2Key)
            .signTx(
                ParticleNetwork.serverUrl("https://api.particle.network"),
                AuthParam.from(userData, paymentToken),
                JSON.stringify(jsonObj)
            )
        // The signer replies with JSON holding hex nonce, r, s and v, and v is read as a base-16
        // integer.
        val sigTx = JSON.parse<SigTx>(signTx)
        var v = Numeric.cleanHexPrefix(sigTx.v).toInt(16).toLong()
        // adjust the recovery id to the form the chain expects
        if (!ParticleNetwork.getChainInfo().isEIP1559Supported()) {
            // On chains without EIP-1559 support, a small v gets an EIP-155 offset; for example,
            // chain id 56 and v 0 give 0 + 56 * 2 + 35 = 147.
            if (v < 37) {
                v += ParticleNetwork.getChainId() * 2 + 35
            }
        } else {
            // On EIP-1559 chains only a v below 27 is moved up by 27, so 1 becomes 28 and 27 stays
            // 27.
            if (v < 27) {
                v += 27
            }
        }
        // v is written into an 8-byte big-endian array, so v 28 becomes seven zero bytes followed
        // by 0x1C.
        val bb = ByteBuffer
            .allocate(java.lang.Long.BYTES)
            .putLong(v)
        val sigData = Sign.SignatureData(
            bb.array(),
            HexUtils.decode(Numeric.cleanHexPrefix(sigTx.r)),
            HexUtils.decode(Numeric.cleanHexPrefix(sigTx.s))
        )

        // The unsigned transaction comes from the shared SignService.transaction combined with the
        // nonce the signer returned, not from the JSON sent to the signer; the field must be set
        // or the !! throws.
        val rawTransaction =
            EthersUtils.buildRawTransaction(sigTx.nonce, SignService.transaction!!)
        val rawTx =
            HexUtils.encodeWithPrefix(TransactionEncoder.encode(rawTransaction, sigData))
        val sigRes = RPCApi.request<JsonElement>(
            JsonRpcRequest(
                method = "eth_sendRawTransaction",
                params = listOf(rawTx)
            )
        )
        // Gives back the RPC id, the transaction hash when present, and any error for the caller
        // to inspect.
        return SendTransactionResult(sigRes.id, sigRes.result?.asString, sigRes.error)
    }

    /**
     * Any exception thrown while decoding with the base Base58Utils counts as not base58, so this
     * check never throws.
     */
    private fun String.isBase58(): Boolean {
        return try {
            com.zendetor.base.utils.Base58Utils.decode(this)
            true
        } catch (e: Exception) {
            false
        }
    }

}
