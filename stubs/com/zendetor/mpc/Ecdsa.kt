// Stand-in for the maker's MPC signer library (com.zendetor.mpc), which no registry serves:
// Ecdsa keeps the whole secp256k1 private key in its p2Key string (hex) and signs locally with
// web3j; the signer-service address and AuthParam are taken as the callers pass them but not contacted.
package com.zendetor.mpc

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zendetor.mpc.data.AuthParam
import com.zendetor.mpc.data.EcdsaSign
import com.zendetor.mpc.utils.JSON
import com.zendetor.mpc.utils.parse
import com.zendetor.mpc.utils.stringify
import java.math.BigInteger
import java.security.SecureRandom
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.params.ParametersWithRandom
import org.bouncycastle.crypto.signers.ECDSASigner
import org.web3j.crypto.ECDSASignature
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

class Ecdsa private constructor(private val p2Key: String) {

    private val keyPair: ECKeyPair = ECKeyPair.create(Numeric.toBigInt(p2Key))

    companion object {
        /**
         * Makes a new random key.
         */
        fun gen(address: String, authParam: AuthParam): Ecdsa {
            val random = SecureRandom()
            var key: BigInteger
            do {
                key = BigInteger(1, ByteArray(32).also { random.nextBytes(it) })
            } while (key.signum() == 0 || key >= Sign.CURVE_PARAMS.n)
            return Ecdsa(Numeric.toHexStringNoPrefixZeroPadded(key, 64))
        }

        fun from(p2Key: String): Ecdsa = Ecdsa(p2Key)
    }

    fun to(): String = p2Key

    /**
     * Uncompressed public key without the 0x04 prefix (64 bytes).
     */
    fun pub(): ByteArray = Numeric.toBytesPadded(keyPair.publicKey, 64)

    /**
     * The key is held whole, so the refreshed signer holds the same key.
     */
    fun refresh(address: String, authParam: AuthParam): Ecdsa = Ecdsa(p2Key)

    /**
     * Signs the given 32-byte hash (hex). A unique signature is deterministic (RFC 6979), any other
     * uses a random nonce. r and s are 64-digit hex without prefix, v the recovery id 0 or 1.
     */
    fun sign(address: String, authParam: AuthParam, hash: String, isUnique: Boolean = false): EcdsaSign {
        val hashBytes = Numeric.hexStringToByteArray(hash)
        val data = if (isUnique) {
            Sign.signMessage(hashBytes, keyPair, false)
        } else {
            val params = Sign.CURVE_PARAMS
            val signer = ECDSASigner()
            signer.init(
                true,
                ParametersWithRandom(
                    ECPrivateKeyParameters(
                        keyPair.privateKey,
                        ECDomainParameters(params.curve, params.g, params.n, params.h)
                    ),
                    SecureRandom()
                )
            )
            val rs = signer.generateSignature(hashBytes)
            Sign.createSignatureData(
                ECDSASignature(rs[0], rs[1]).toCanonicalised(), keyPair.publicKey, hashBytes
            )
        }
        return EcdsaSign(
            Numeric.toHexStringNoPrefix(data.r),
            Numeric.toHexStringNoPrefix(data.s),
            data.v[0] - Sign.LOWER_REAL_V
        )
    }

    /**
     * Signs an EVM transaction given as JSON (hex quantities: nonce, chainId, gasLimit or gas,
     * gasPrice or maxFeePerGas and maxPriorityFeePerGas, to, value, data, type "0x2" for EIP-1559).
     * Returns SigTx JSON {r, s, v, nonce}: for EIP-1559 v is the recovery id, for legacy the
     * EIP-155 v (recovery id + chainId * 2 + 35).
     */
    fun signTx(address: String, authParam: AuthParam, tx: String): String {
        val json = JSON.parse<JsonObject>(tx)
        val nonce = quantity(json.get("nonce"))
        val chainId = chainId(json.get("chainId"))
        val gasLimit = quantity(json.get("gasLimit") ?: json.get("gas"))
        val to = json.get("to")?.takeUnless { it.isJsonNull }?.asString ?: ""
        val value = quantity(json.get("value"))
        val data = json.get("data")?.takeUnless { it.isJsonNull }?.asString?.ifEmpty { "0x" } ?: "0x"
        val type = json.get("type")?.takeUnless { it.isJsonNull }?.asString
        val isEip1559 = type == "0x2" || (type == null && json.has("maxFeePerGas") && !json.has("gasPrice"))
        val signatureData: Sign.SignatureData
        val v: Long
        if (isEip1559) {
            val raw = RawTransaction.createTransaction(
                chainId, nonce, gasLimit, to, value, data,
                quantity(json.get("maxPriorityFeePerGas")), quantity(json.get("maxFeePerGas"))
            )
            signatureData = Sign.signMessage(TransactionEncoder.encode(raw), keyPair)
            v = (signatureData.v[0] - Sign.LOWER_REAL_V).toLong()
        } else {
            val raw = RawTransaction.createTransaction(nonce, quantity(json.get("gasPrice")), gasLimit, to, value, data)
            signatureData = Sign.signMessage(TransactionEncoder.encode(raw, chainId), keyPair)
            v = (signatureData.v[0] - Sign.LOWER_REAL_V) + chainId * 2 + Sign.CHAIN_ID_INC
        }
        val result = JsonObject().apply {
            addProperty("r", Numeric.toHexString(signatureData.r))
            addProperty("s", Numeric.toHexString(signatureData.s))
            addProperty("v", Numeric.toHexStringWithPrefix(BigInteger.valueOf(v)))
            addProperty("nonce", Numeric.toHexStringWithPrefix(nonce))
        }
        return JSON.stringify(result)
    }

    private fun quantity(element: JsonElement?): BigInteger {
        if (element == null || element.isJsonNull) return BigInteger.ZERO
        val primitive = element.asJsonPrimitive
        if (primitive.isNumber) return primitive.asBigInteger
        val text = primitive.asString
        return if (text.isEmpty() || text == "0x") BigInteger.ZERO else Numeric.toBigInt(text)
    }

    private fun chainId(element: JsonElement?): Long {
        requireNotNull(element) { "chainId missing" }
        val primitive = element.asJsonPrimitive
        if (primitive.isNumber) return primitive.asLong
        val text = primitive.asString
        return if (text.startsWith("0x")) Numeric.toBigInt(text).toLong() else text.toLong()
    }
}
