package com.zendetor.auth.ui.sign

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import com.zendetor.mpc.utils.JSON
import com.zendetor.mpc.utils.stringify
import com.zendetor.auth.data.AuthCoreSignCallback
import com.zendetor.auth.data.SignedType
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignAllOutput
import com.zendetor.base.data.SignOutput
import com.zendetor.base.model.EVMTransaction
import com.zendetor.base.utils.HexUtils
import org.web3j.utils.Numeric

/**
 * Entry of every sign request: keeps the caller's callback and what the sign sheet needs, then
 * opens SignActivity. The sheet reports back through setResult.
 */
object SignService {

    /**
     * The pending EVM transaction, read by ProcessUtils and TransDetailParser.
     */
    var transaction: EVMTransaction? = null

    /**
     * The pending serialized Solana transaction.
     */
    var solTransaction: String? = null

    /**
     * The pending batch of serialized Solana transactions.
     */
    var solTransactions: List<String> = emptyList()

    /**
     * Holds one request at a time; a new request replaces any pending one.
     */
    private var signCallback: AuthCoreSignCallback<SignOutput>? = null
    private var signAllCallback: AuthCoreSignCallback<SignAllOutput>? = null

    fun personalSign(
        message: String,
        callback: AuthCoreSignCallback<SignOutput>,
        messagePreHash: String? = null
    ) {
        start(SignedType.Message, message, callback, messagePreHash)
    }

    fun personalSignUnique(
        message: String,
        callback: AuthCoreSignCallback<SignOutput>,
        messagePreHash: String? = null
    ) {
        start(SignedType.MessageUnique, message, callback, messagePreHash)
    }

    fun signTypedData(data: String, callback: AuthCoreSignCallback<SignOutput>) {
        start(SignedType.TypedData, typedDataHex(data), callback)
    }

    fun signTypedDataUnique(data: String, callback: AuthCoreSignCallback<SignOutput>) {
        start(SignedType.TypedDataUnique, typedDataHex(data), callback)
    }

    /**
     * EVM: the sheet signs the transaction's JSON and sends it.
     */
    fun sendTx(transaction: EVMTransaction, callback: AuthCoreSignCallback<SignOutput>) {
        this.transaction = transaction
        start(SignedType.SignSendTransaction, JSON.stringify(transaction), callback)
    }

    /**
     * Solana: a serialized transaction, signed and sent.
     */
    fun sendTx(transaction: String, callback: AuthCoreSignCallback<SignOutput>) {
        solTransaction = transaction
        start(SignedType.SignSendTransaction, transaction, callback)
    }

    fun signTransaction(transaction: String, callback: AuthCoreSignCallback<SignOutput>) {
        solTransaction = transaction
        start(SignedType.SignTransaction, transaction, callback)
    }

    fun signAllTransaction(
        transactions: List<String>,
        callback: AuthCoreSignCallback<SignAllOutput>
    ) {
        solTransactions = transactions
        signCallback = null
        signAllCallback = callback
        openSign(SignedType.SignAllTransactions, JSON.stringify(transactions))
    }

    /**
     * Delivers the result to the pending callback once: the error when one is given, otherwise
     * the output. Later calls find no callback and do nothing.
     */
    fun setResult(output: Any?, error: ErrorInfo? = null) {
        val callback = signCallback
        val allCallback = signAllCallback
        signCallback = null
        signAllCallback = null
        if (error != null) {
            callback?.failure(error)
            allCallback?.failure(error)
        } else if (output is SignAllOutput) {
            allCallback?.success(output)
        } else if (output is SignOutput) {
            callback?.success(output)
        }
    }

    private fun start(
        type: SignedType,
        data: String,
        callback: AuthCoreSignCallback<SignOutput>,
        messagePreHash: String? = null
    ) {
        signAllCallback = null
        signCallback = callback
        openSign(type, data, messagePreHash)
    }

    /**
     * The sheet reads typed data as hex of its JSON text; JSON text is encoded, hex kept.
     */
    private fun typedDataHex(data: String): String {
        val clean = Numeric.cleanHexPrefix(data)
        return if (Numeric.containsHexPrefix(data) && clean.matches(Regex("[0-9a-fA-F]*"))) {
            data
        } else {
            HexUtils.encodeWithPrefix(data.toByteArray())
        }
    }

    private fun openSign(type: SignedType, data: String, messagePreHash: String? = null) {
        ParticleNetwork.context.apply {
            val intent = SignActivity.createIntent(this, data, type, messagePreHash)
            // Required when starting an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(
                intent, ActivityOptionsCompat.makeCustomAnimation(
                    ParticleNetwork.context, androidx.appcompat.R.anim.abc_fade_in, 0
                ).toBundle()
            )
        }
    }
}
