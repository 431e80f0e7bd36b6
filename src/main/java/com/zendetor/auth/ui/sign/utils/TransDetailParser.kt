/*
 * Builds the title and content text shown when the user confirms a signing request. On EVM chains,
 * typed data and transactions are sent to an RPC deserialization method, and the returned JSON's
 * "type" field decides which string resources and which estimatedChanges entry fill in the text.
 * On other chains, the serialized transactions held by SignService go through a different RPC
 * method and are read for NFT, token or lamport changes instead. parseTransDetail is the single
 * public entry; parseTo and getTrans are helpers it calls. The caller must have set SignService's
 * transaction fields (and, for EVM transactions, the persisted user data) first, and most RPC or
 * JSON errors are caught and replaced by generic fallback details.
 */
package com.zendetor.auth.ui.sign.utils

import android.text.TextUtils
import com.google.gson.JsonObject
import com.zendetor.auth.R
import com.zendetor.auth.api.RPCApi
import com.zendetor.auth.data.SignedType
import com.zendetor.auth.data.TransactionType
import com.zendetor.auth.data.req.JsonRpcRequest
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.sign.SignService
import com.zendetor.auth.utils.EthersUtils
import com.zendetor.auth.utils.formatDisplayAddress
import com.zendetor.auth.utils.toUIAmount
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.HexUtils
import com.blankj.utilcode.util.LogUtils
import org.web3j.crypto.TransactionEncoder

/**
 * Holds no state of its own; every call reads the current chain, context and pending transactions
 * from ParticleNetwork, SignService and AuthCorePersist.
 */
object TransDetailParser {

    /**
     * Suspends because the typed-data and transaction branches await RPCApi.request before they
     * can pick a title.
     */
    suspend fun parseTransDetail(type: SignedType, data: String): TransDetail? {
        // The chain family selects which when-table applies, so one SignedType can map
        // differently; SignTransaction, for example, reaches the else branch and returns
        // transDefault on EVM chains.
        if (ParticleNetwork.isEvmChain()) {
            when (type) {
                SignedType.Message,
                SignedType.MessageUnique -> return transSignMessage
                SignedType.TypedData,
                SignedType.TypedDataUnique -> {
                    try {
                        // The payload arrives hex-encoded with a prefix and is decoded to the JSON
                        // text that becomes the single RPC param.
                        val typedDataJSON = HexUtils.decodeWithPrefix(data)
                        val request = JsonRpcRequest(
                            method = "particle_deserializeTypedData", params = listOf(typedDataJSON)
                        )

                        val response = RPCApi.request(request)
                        if (response.isSuccess) {
                            // The non-null assertion means a success response without a result
                            // throws, which the catch below turns into the generic typed-data
                            // detail.
                            val typedDataInfo = response.result!!.asJsonObject
                            // This local shadows the SignedType parameter, so inside this block
                            // `type` is the RPC's string, not the enum.
                            val type = typedDataInfo.get("type")?.asString
                            // Only seaport listings get specific text; every other typed-data type
                            // falls through to the generic detail below.
                            if (type == "seaport_nft_listing") {
                                val offerArray = typedDataInfo.getAsJsonObject("data")
                                    ?.getAsJsonArray("offer")
                                if ((offerArray?.size() ?: 0) > 0) {
                                    val offerItem = offerArray?.get(0)?.asJsonObject
                                    // Only the first offer item is read; a missing amount shows as
                                    // 0 and a missing name as "NFT". For example, amount 2 with no
                                    // name gives the args "2", "NFT", "seaport". A non-integer
                                    // amount makes asInt throw, and the catch handles it.
                                    val amount = offerItem?.get("amount")?.asInt
                                    val name = offerItem?.get("name")?.asString
                                    return TransDetail(
                                        title = ParticleNetwork.context.getString(R.string.ac_sign_title_list),
                                        content = ParticleNetwork.context.getString(
                                            R.string.ac_sign_title_list_content,
                                            (amount ?: 0).toString(), name ?: "NFT", "seaport"
                                        )
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) { }
                    // Reached when the RPC fails, throws, or reports anything other than a
                    // non-empty seaport listing.
                    return TransDetail(
                        title = ParticleNetwork.context.getString(R.string.ac_sign_typed_data),
                        content = ParticleNetwork.context.getString(R.string.ac_sign_title_signature_content)
                    )
                }
                SignedType.SignSendTransaction -> {
                    // Requires persisted user data; this assertion sits outside the try, so a null
                    // here propagates out of parseTransDetail instead of producing the fallback.
                    val userData = AuthCorePersist.getUserData()!!
                    // The address is both the first RPC param and the address shown in the
                    // fallback detail at the end of this branch.
                    val userAddress = userData.currChainWallet.publicAddress
                    try {
                        // SignService.transaction must be set; a null throws inside the try and
                        // leads to the fallback detail.
                        val transRaw = EthersUtils.buildRawTransaction(
                            "0x0", SignService.transaction!!
                        )
                        // The encoded transaction bytes are hex-encoded with a prefix so they can
                        // be passed as a JSON string param.
                        val serialized = HexUtils.encodeWithPrefix(
                            TransactionEncoder.encode(transRaw)
                        )

                        val request = JsonRpcRequest(
                            method = "particle_deserializeTransaction",
                            params = listOf(userAddress, serialized)
                        )
                        val response = RPCApi.request(request)
                        LogUtils.d("response: $response")
                        if (response.isSuccess) {
                            val transactionInfo = response.result!!.asJsonObject
                            val transactionType = transactionInfo?.get("type")?.asString

                            // Each transaction type reads a different array under estimatedChanges
                            // and may use a different string template.
                            if (transactionType == TransactionType.NativeTransfer.value) {
                                // Expects a natives array with at least one entry; a missing
                                // object or empty array throws and ends in the fallback detail.
                                val nativeChange = transactionInfo
                                    .getAsJsonObject("estimatedChanges")
                                    .getAsJsonArray("natives")
                                    .get(0).asJsonObject
                                val to = parseTo(transactionInfo)

                                // Native transfers use the current chain's native-currency
                                // decimals and symbol, not values from the response.
                                val amountStr =
                                    nativeChange.get("nativeChange").asString
                                        .toUIAmount(ParticleNetwork.chainInfo.nativeCurrency.decimals)
                                val tokenName = ParticleNetwork.chainInfo.nativeCurrency.symbol

                                // The raw deserialized JSON is attached alongside the text, as in
                                // every RPC-backed branch.
                                return TransDetail(
                                    title = ParticleNetwork.context.getString(R.string.ac_sign_title_confirm_sending),
                                    content = ParticleNetwork.context.getString(
                                        R.string.ac_sign_title_confirm_sending_content,
                                        "$amountStr $tokenName",
                                        to.formatDisplayAddress()
                                    ),
                                    deserializeTypedData = transactionInfo
                                )
                            } else if (transactionType == TransactionType.Erc20Transfer.value) {
                                // Unlike native transfers, the ERC-20 branch takes decimals and
                                // symbol from the token change entry itself.
                                val tokenChange = transactionInfo
                                    .getAsJsonObject("estimatedChanges")
                                    .getAsJsonArray("tokens")
                                    .get(0).asJsonObject
                                val to = parseTo(transactionInfo)

                                val amountChange = tokenChange.get("amountChange").asString
                                val tokenName = tokenChange.get("symbol").asString
                                val decimals = tokenChange.get("decimals").asInt
                                val amountStr = amountChange.toUIAmount(decimals)
                                return TransDetail(
                                    title = ParticleNetwork.context.getString(R.string.ac_sign_title_confirm_sending),
                                    content = ParticleNetwork.context.getString(
                                        R.string.ac_sign_title_confirm_sending_content,
                                        "$amountStr $tokenName",
                                        to.formatDisplayAddress()
                                    ),
                                    deserializeTypedData = transactionInfo
                                )
                            } else if (transactionType == TransactionType.Erc20Approve.value) {
                                // Approvals reuse the unknown-content template with the address
                                // parseTo reads from the first function param.
                                return TransDetail(
                                    title = ParticleNetwork.context.getString(R.string.ac_sign_title_approve_erc20),
                                    content = ParticleNetwork.context.getString(
                                        R.string.ac_sign_title_unknown_content,
                                        parseTo(transactionInfo).formatDisplayAddress()
                                    ),
                                    deserializeTypedData = transactionInfo
                                )
                            } else if (transactionType == TransactionType.Erc721Tranfer.value ||
                                transactionType == TransactionType.Erc1155Tranfer.value) {
                                // The nfts array may be empty here; that yields null, and both
                                // amount and name then fall back to empty strings.
                                val nftChange = transactionInfo
                                    .getAsJsonObject("estimatedChanges")
                                    .getAsJsonArray("nfts")
                                    .let { if (it.size() > 0) it.get(0).asJsonObject else null }
                                val to = parseTo(transactionInfo)

                                val amountStr =
                                    (nftChange?.get("amountChange")?.asString
                                        ?: "")
                                val tokenName = nftChange?.get("name")?.asString ?: ""
                                return TransDetail(
                                    title = ParticleNetwork.context.getString(R.string.ac_sign_title_send_nft),
                                    content = ParticleNetwork.context.getString(
                                        R.string.ac_sign_title_confirm_sending_content,
                                        "$amountStr $tokenName".trim(),
                                        to.formatDisplayAddress()
                                    ),
                                    deserializeTypedData = transactionInfo
                                )
                            } else if (transactionType == TransactionType.SeaportFulfillOrder.value) {
                                val nftChange = transactionInfo
                                    .getAsJsonObject("estimatedChanges")
                                    .getAsJsonArray("nfts")
                                // Seaport fulfil and cancel show the data.from address rather than
                                // a recipient from parseTo.
                                val signer = transactionInfo
                                    .getAsJsonObject("data")
                                    .get("from").asString

                                // With an empty nfts array nothing is returned here, so control
                                // leaves the try and reaches the fallback detail below.
                                if (nftChange.size() > 0) {
                                    val change = nftChange.get(0).asJsonObject
                                    val amountStr = change.get("amountChange").asString
                                    val name = change.get("name").asString

                                    return TransDetail(
                                        title = ParticleNetwork.context.getString(R.string.ac_sign_title_buy_nft),
                                        content = ParticleNetwork.context.getString(
                                            R.string.ac_sign_title_buy_nft_content,
                                            "$amountStr $name",
                                            signer.formatDisplayAddress()
                                        ),
                                        deserializeTypedData = transactionInfo
                                    )
                                }
                            } else if (transactionType == TransactionType.SeaportCancelOrder.value) {
                                val nftChange = transactionInfo
                                    .getAsJsonObject("estimatedChanges")
                                    .getAsJsonArray("nfts")
                                val signer = transactionInfo
                                    .getAsJsonObject("data")
                                    .get("from").asString

                                // Same as the fulfil branch: an empty nfts array falls through to
                                // the fallback detail.
                                if (nftChange.size() > 0) {
                                    val change = nftChange.get(0).asJsonObject
                                    val amountStr = change.get("amountChange").asString
                                    val name = change.get("name").asString

                                    return TransDetail(
                                        title = ParticleNetwork.context.getString(R.string.ac_sign_title_cancel_nft_list),
                                        content = ParticleNetwork.context.getString(
                                            R.string.ac_sign_title_cancel_nft_list_content,
                                            "$amountStr $name",
                                            signer.formatDisplayAddress()
                                        ),
                                        deserializeTypedData = transactionInfo
                                    )
                                }
                            } else {
                                // For unrecognised types, parseTo falls back to the top-level
                                // data.to field.
                                val to = parseTo(transactionInfo)
                                return TransDetail(
                                    title = ParticleNetwork.context.getString(R.string.ac_sign_title_unknown),
                                    content = ParticleNetwork.context.getString(
                                        R.string.ac_sign_title_unknown_content,
                                        to.formatDisplayAddress()
                                    ),
                                    deserializeTypedData = transactionInfo
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Shown when the response is not a success, an exception was caught, or a
                    // seaport branch found no NFT entry; it displays the user's own address
                    // because no recipient was found.
                    return TransDetail(
                        title = ParticleNetwork.context.getString(R.string.ac_sign_title_unknown),
                        content = ParticleNetwork.context.getString(
                            R.string.ac_sign_title_unknown_content,
                            userAddress.formatDisplayAddress()
                        ),
                    )
                }
                else -> return transDefault
            }
        } else {
            // Only Message and the three transaction types are handled here; MessageUnique, typed
            // data and others return transDefault.
            when (type) {
                SignedType.Message -> return transSignMessage
                SignedType.SignSendTransaction,
                SignedType.SignTransaction -> {
                    // SignService.solTransaction must be set; this assertion sits outside
                    // getTrans's try, so a null throws to the caller.
                    val tx = SignService.solTransaction!!
                    // The parsed detail is reused as is, except that SignTransaction swaps in the
                    // signature title while keeping the transfer content.
                    return getTrans(tx)?.also {
                        if (type == SignedType.SignTransaction) {
                            it.title = ParticleNetwork.context.getString(R.string.ac_sign_title_signature)
                        }
                    }
                        ?: return transDefault
                }
                SignedType.SignAllTransactions -> {
                    // Collects one entry per transaction, nulls included, so failed parses can be
                    // filtered out afterwards.
                    val list = mutableListOf<TransDetail?>()
                    SignService.solTransactions.forEach {
                        list.add(getTrans(it))
                    }
                    if (list.isNotEmpty()) {
                        val validList = list.filterNotNull()
                        if (validList.isNotEmpty()) {
                            // Only the first successfully parsed transaction is summarised. For
                            // example, if three transactions are given and the first fails to
                            // parse, the second one's content is shown under the signature title.
                            return TransDetail(
                                content = validList[0].content,
                                title = ParticleNetwork.context.getString(R.string.ac_sign_title_signature),
                                deserializeTypedData = validList[0].deserializeTypedData
                            )
                        }
                    }
                    return transDefault
                }
                else -> return transDefault
            }
        }
    }

    /**
     * Extracts the address to display from the deserialized JSON, choosing the source by
     * transaction type; it returns "" when a value is missing or any read throws.
     */
    private fun parseTo(transactionInfo: JsonObject): String {
        try {
            val transactionType = transactionInfo.get("type")?.asString
            // Params sit at data.function.params; the null-safe chain yields null when any level
            // is absent, and each branch then returns "".
            val params = transactionInfo.getAsJsonObject("data")?.getAsJsonObject("function")
                ?.getAsJsonArray("params")
            return if (transactionType == TransactionType.Erc20Transfer.value) {
                // For ERC-20 transfers, a three-element params array is read at index 1 and any
                // other size at index 0; a two-element array therefore uses params[0].value.
                val index = if (params?.size() == 3) 1 else 0
                params?.get(index)?.asJsonObject?.get("value")?.asString ?: ""
            } else if (transactionType == TransactionType.Erc20Approve.value) {
                params?.get(0)?.asJsonObject?.get("value")?.asString ?: ""
            } else if (transactionType == TransactionType.Erc721Tranfer.value ||
                transactionType == TransactionType.Erc1155Tranfer.value) {
                // ERC-721 and ERC-1155 transfers read the second param; a shorter array throws and
                // the method returns "".
                params?.get(1)?.asJsonObject?.get("value")?.asString ?: ""
            } else {
                transactionInfo.getAsJsonObject("data")?.get("to")?.asString ?: ""
            }

        } catch (e: Exception) { }
        // Reached only after an exception, because every branch of the try returns.
        return ""
    }

    /**
     * Deserializes one non-EVM transaction through the enhancedDeserializeTransaction RPC and
     * summarises a single change, checking NFTs first, then tokens, then lamports. It returns null
     * on failure or when all three arrays are empty.
     */
    private suspend fun getTrans(solTransaction: String): TransDetail? {
        try {
            val request = JsonRpcRequest(
                method = "enhancedDeserializeTransaction",
                params = listOf(solTransaction)
            )
            val response = RPCApi.request(request)
            if (response.isSuccess) {
                val resultObj = response.result!!.asJsonObject
                // If estimatedChanges or any of the three arrays is missing, the isEmpty calls
                // below throw and the method returns null.
                val changes = response.result!!.asJsonObject.getAsJsonObject("estimatedChanges")
                val sols = changes.getAsJsonArray("sols")
                val nfts = changes.getAsJsonArray("nfts")
                val tokens = changes.getAsJsonArray("tokens")
                // The order of checks matters: a transaction with both NFT and lamport changes is
                // described only by its NFT change.
                if (!nfts.isEmpty()) {
                    // Picks the first negative change, the outgoing side; if none is negative, the
                    // assertion throws and the catch returns null.
                    val nftChange = nfts.firstOrNull {
                        it.asJsonObject.get("amountChange").asLong < 0
                    }!!

                    // The value is negative by the filter, so the text keeps the minus sign; -1
                    // with the name N gives "-1 N".
                    val amountStr = nftChange.asJsonObject.get("amountChange").asLong.toString()
                    val nftName = nftChange.asJsonObject.get("name").asString
                    val amountInfo = "$amountStr $nftName"

                    return TransDetail(
                        content = ParticleNetwork.context.getString(R.string.ac_sign_send, amountInfo),
                        title = ParticleNetwork.context.getString(R.string.ac_sign_title_confirm_sending),
                        deserializeTypedData = resultObj
                    )
                } else if (!tokens.isEmpty()) {
                    val tokenChange = tokens.firstOrNull {
                        it.asJsonObject.get("amountChange").asLong < 0
                    }!!

                    // The raw negative amount goes to toUIAmount with the token entry's own
                    // decimals.
                    val amountStr = tokenChange.asJsonObject.get("amountChange").asLong.toString()
                    var tokenName = tokenChange.asJsonObject.get("symbol").asString
                    // A blank symbol is replaced by the formatted mint address, so the text always
                    // names something.
                    if (TextUtils.isEmpty(tokenName)) {
                        tokenName = tokenChange.asJsonObject.get("mint").asString.formatDisplayAddress()
                    }
                    val decimals = tokenChange.asJsonObject.get("decimals").asInt
                    val amountStrFormat = amountStr.toUIAmount(decimals)

                    val amountInfo = "$amountStrFormat $tokenName"

                    return TransDetail(
                        content = ParticleNetwork.context.getString(R.string.ac_sign_send, amountInfo),
                        title = ParticleNetwork.context.getString(R.string.ac_sign_title_confirm_sending),
                        deserializeTypedData = resultObj
                    )
                } else if (!sols.isEmpty()) {
                    // Both a losing and a gaining account are required; if either is absent, the
                    // assertion throws and null is returned.
                    val oldInfo = sols.firstOrNull {
                        it.asJsonObject.get("lamportsChange").asLong < 0
                    }!!

                    val newInfo = sols.firstOrNull {
                        it.asJsonObject.get("lamportsChange").asLong > 0
                    }!!

                    // The amount comes from the losing account and the recipient from the first
                    // gaining one, so with several receivers only the first is shown.
                    val amountStr = oldInfo.asJsonObject.get("lamportsChange").asLong.toString()
                    val to = newInfo.asJsonObject.get("address").asString

                    // Lamport amounts use the current chain's native-currency decimals and symbol.
                    val amountStrFormat =
                        (amountStr).toUIAmount(ParticleNetwork.chainInfo.nativeCurrency.decimals)
                    val tokenName = ParticleNetwork.chainInfo.nativeCurrency.symbol

                    return TransDetail(
                        title = ParticleNetwork.context.getString(R.string.ac_sign_title_confirm_sending),
                        content = ParticleNetwork.context.getString(
                            R.string.ac_sign_title_confirm_sending_content,
                            "$amountStrFormat $tokenName",
                            to.formatDisplayAddress()
                        ),
                        deserializeTypedData = resultObj
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returned for a failed response, a result with no NFT, token or lamport changes, or any
        // caught exception.
        return null
    }
}
