/*
 * Ethereum signing helpers: they hash messages with the personal-sign prefix, join and split
 * 65-byte r, s, v signatures, recover the checksummed signer address of personal or EIP-712 typed
 * messages, and turn an EVMTransaction into a web3j RawTransaction. Both recovery methods share
 * getSignatureData, which lifts v to 27 or 28 so that subtracting 27 gives the 0 or 1 recovery id
 * passed to web3j. Transaction building takes the chain id from ParticleNetwork, not from the
 * transaction.
 */
package com.zendetor.auth.utils

import android.text.TextUtils
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.EIP1559TransactionData
import com.zendetor.base.model.EVMTransaction
import com.zendetor.base.model.LegacyTransactionData
import com.zendetor.base.utils.HexUtils
import java.math.BigInteger
import org.web3j.crypto.ECDSASignature
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.crypto.WalletUtils
import org.web3j.utils.Numeric
import org.web3j.utils.Strings

object EthersUtils {

    @JvmStatic
    fun hashPersonalMessage(data: String): ByteArray {
        val message = Numeric.hexStringToByteArray(data)
        val prefix = "\u0019Ethereum Signed Message:\n" + message.size
        val result = prefix.toByteArray() + message
        return Hash.sha3(result)
    }

    @JvmStatic
    fun concatSig(r: String, s: String, v: Int): String {
        val rStr = toHexStringZeroPadded(r, 64)
        val sStr = toHexStringZeroPadded(s, 64)
        var adjustedV = v
        if (adjustedV < 27) {
            adjustedV += 27
        }
        val vStr = Integer.toHexString(adjustedV)
        return Numeric.prependHexPrefix(rStr + sStr + vStr)
    }

    /**
     * Left-pads a hex string with '0' to exactly size characters; a longer string throws
     * UnsupportedOperationException.
     */
    private fun toHexStringZeroPadded(hexString: String, size: Int): String {
        val length = hexString.length
        var result = hexString
        if (length > size) {
            throw UnsupportedOperationException("Value $result" + "is larger then length $size")
        } else if (length < size) {
            result = Strings.zeros(size - length) + result
        }

        return result
    }

    @JvmStatic
    fun recoverPersonalSignature(message: String, signature: String): String {
        val messageHash = hashPersonalMessage(Numeric.cleanHexPrefix(message))
        val signatureData = getSignatureData(signature)
        val address = Keys.getAddress(
            Sign.recoverFromSignature(
                signatureData.v[0] - 27,
                ECDSASignature(BigInteger(1, signatureData.r), BigInteger(1, signatureData.s)),
                messageHash
            )
        )
        return Keys.toChecksumAddress("0x$address")
    }

    @JvmStatic
    fun recoverTypedSignature(typedData: String, signature: String): String {
        val dataHash = StructuredDataEncoder(
            String(HexUtils.decode(Numeric.cleanHexPrefix(typedData)))
        ).hashStructuredData()
        val signatureData = getSignatureData(signature)
        val address = Keys.getAddress(
            Sign.recoverFromSignature(
                signatureData.v[0] - 27,
                ECDSASignature(BigInteger(1, signatureData.r), BigInteger(1, signatureData.s)),
                dataHash
            )
        )
        return Keys.toChecksumAddress("0x$address")
    }

    /**
     * Parses the hex nonce, with or without 0x, then picks the EIP-1559 or legacy builder by
     * runtime type; any other EVMTransaction is cast to LegacyTransactionData and throws
     * ClassCastException if it is not one.
     */
    fun buildRawTransaction(nonce: String, transaction: EVMTransaction): RawTransaction {
        val nonce = BigInteger(nonce.removePrefix("0x"), 16)
        if (transaction is EIP1559TransactionData) {
            // The chain id is the currently selected network's.
            val chainId = ParticleNetwork.getChainId()
            val maxPriorityFeePerGas = Numeric.toBigInt(transaction.maxPriorityFeePerGas)
            val maxFeePerGas = Numeric.toBigInt(transaction.maxFeePerGas)
            val gasLimit = Numeric.toBigInt(transaction.gasLimit)
            // to must be non-null, or !! throws; empty data becomes "0x" and an empty value
            // becomes zero.
            val toAddress = transaction.to!!
            val data = if (TextUtils.isEmpty(transaction.data)) "0x" else transaction.data
            val value =
                if (TextUtils.isEmpty(transaction.value)) BigInteger.ZERO else Numeric.toBigInt(transaction.value)
            return getRawTransactionByEip1559(
                nonce,
                chainId,
                maxPriorityFeePerGas,
                maxFeePerGas,
                gasLimit,
                toAddress,
                data,
                value
            )
        } else {
            transaction as LegacyTransactionData
            val gasPrice = Numeric.toBigInt(transaction.gasPrice)
            val gasLimit = Numeric.toBigInt(transaction.gasLimit)
            val toAddress = transaction.to!!
            val data = if (TextUtils.isEmpty(transaction.data)) "0x" else transaction.data
            val value =
                if (TextUtils.isEmpty(transaction.value)) BigInteger.ZERO else Numeric.toBigInt(transaction.value)
            return getRawTransactionByLegacyTransaction(nonce, gasPrice, gasLimit, toAddress, data, value)
        }
    }

    private fun getRawTransactionByEip1559(
        nonce: BigInteger,
        chainId: Long,
        maxPriorityFeePerGas: BigInteger,
        maxFeePerGas: BigInteger,
        gasLimit: BigInteger,
        to: String,
        data: String,
        value: BigInteger
    ): RawTransaction {
        return RawTransaction.createTransaction(
            chainId,
            nonce,
            gasLimit,
            to,
            value,
            data,
            maxPriorityFeePerGas,
            maxFeePerGas
        )
    }

    private fun getRawTransactionByLegacyTransaction(
        nonce: BigInteger,
        gasPrice: BigInteger,
        gasLimit: BigInteger,
        to: String,
        data: String,
        value: BigInteger
    ): RawTransaction {
        return RawTransaction.createTransaction(
            nonce,
            gasPrice,
            gasLimit,
            to,
            value,
            data
        )
    }

    /**
     * Splits a 65-byte hex signature into r (bytes 0 to 31), s (32 to 63) and v (byte 64); fewer
     * than 65 bytes throws on the v read. A v of 0 or 1 is raised to 27 or 28 so that callers can
     * subtract 27.
     */
    fun getSignatureData(signature: String): Sign.SignatureData {
        val bytes = Numeric.hexStringToByteArray(signature)
        var v = bytes[64]
        if (v < 27) {
            v = (v + 27).toByte()
        }
        val r = bytes.copyOfRange(0, 32)
        val s = bytes.copyOfRange(32, 64)
        return Sign.SignatureData(v, r, s)
    }

    fun isValidAddress(address: String): Boolean {
        return WalletUtils.isValidAddress(address)
    }
}
