// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: an EVM
// transaction to sign and send, legacy or EIP-1559. Quantities are "0x" hex strings; Gson names are
// the usual JSON-RPC ones (from, to, data, value, gasLimit, gasPrice, maxFeePerGas, ...).
package com.zendetor.base.model

import androidx.annotation.Keep
import com.google.gson.JsonParser
import org.web3j.utils.Numeric

@Keep
sealed class EVMTransaction {
    abstract val from: String?
    abstract val to: String?
    abstract val data: String
    abstract val value: String?
    abstract val gasLimit: String
    abstract val nonce: String?
    abstract val chainId: String?
    abstract val type: String
}

@Keep
data class EIP1559TransactionData(
    override val from: String?,
    override val to: String?,
    override val data: String = "0x",
    override val value: String? = null,
    override val gasLimit: String,
    val maxPriorityFeePerGas: String,
    val maxFeePerGas: String,
    override val nonce: String? = null,
    override val chainId: String? = null,
    override val type: String = "0x2",
) : EVMTransaction()

@Keep
data class LegacyTransactionData(
    override val from: String?,
    override val to: String?,
    override val data: String = "0x",
    override val value: String? = null,
    override val gasLimit: String,
    val gasPrice: String,
    override val nonce: String? = null,
    override val chainId: String? = null,
    override val type: String = "0x0",
) : EVMTransaction()

object EVMTransactionUtil {

    /**
     * Reads a transaction given as JSON text, or as that text hex-encoded with a "0x" prefix. One
     * with maxFeePerGas is EIP-1559, any other is legacy; "gas" is taken when gasLimit is missing.
     */
    @JvmStatic
    fun decodeTransaction(transaction: String): EVMTransaction {
        val text = transaction.trim()
        val json = if (text.startsWith("{")) text else String(Numeric.hexStringToByteArray(text), Charsets.UTF_8)
        val obj = JsonParser.parseString(json).asJsonObject
        fun field(name: String): String? =
            obj.get(name)?.takeUnless { it.isJsonNull }?.asString
        val gasLimit = field("gasLimit") ?: field("gas")
            ?: throw IllegalArgumentException("transaction has no gasLimit")
        val maxFeePerGas = field("maxFeePerGas")
        return if (maxFeePerGas != null) {
            EIP1559TransactionData(
                from = field("from"),
                to = field("to"),
                data = field("data") ?: "0x",
                value = field("value"),
                gasLimit = gasLimit,
                maxPriorityFeePerGas = field("maxPriorityFeePerGas")
                    ?: throw IllegalArgumentException("transaction has no maxPriorityFeePerGas"),
                maxFeePerGas = maxFeePerGas,
                nonce = field("nonce"),
                chainId = field("chainId"),
            )
        } else {
            LegacyTransactionData(
                from = field("from"),
                to = field("to"),
                data = field("data") ?: "0x",
                value = field("value"),
                gasLimit = gasLimit,
                gasPrice = field("gasPrice") ?: throw IllegalArgumentException("transaction has no gasPrice"),
                nonce = field("nonce"),
                chainId = field("chainId"),
            )
        }
    }
}
