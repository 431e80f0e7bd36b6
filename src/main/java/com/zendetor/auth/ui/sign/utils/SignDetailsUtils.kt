/*
 * Turns a Gson JsonObject that describes a pending transaction into display strings for a signing
 * screen: sender, recipient, nonce, raw data, fee and function signature. It also maps hyphenated
 * instruction keys to readable titles. Each getter reads the nested "data" object and wraps all of
 * its work in try/catch, so a missing or malformed field gives an empty string instead of an
 * exception. The object keeps no state beyond the constant map. getFee also reads
 * ParticleNetwork.chainInfo, which must be populated before it is called.
 */
package com.zendetor.auth.ui.sign.utils

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.zendetor.auth.data.TransactionType
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.prefixedHexToBigInteger
import com.zendetor.auth.utils.scaleDecimals
import java.math.BigDecimal
import kotlin.math.pow

@Keep
object SignDetailsUtils {

    /**
     * Maps each instruction key to a title. A lookup with an unknown key gives null, so callers
     * need their own fallback. Metadata and vault titles drop their prefix, e.g.
     * "metadata-burn-nft" becomes "Burn Nft".
     */
    val instructionsMap = mapOf(
        "transfer-sol" to "Transfer SOL",
        "transfer-nft" to "Transfer NFT",
        "transfer-token" to "Transfer Token",
        "create-token-account" to "Create Token Account",
        "system-create" to "System Create",
        "system-assign" to "System Assign",
        "system-transfer" to "System Transfer",
        "system-create-with-seed" to "System Create With Seed",
        "system-advance-nonce-account" to "System Advance Nonce Account",
        "system-withdraw-nonce-account" to "System Withdraw Nonce Account",
        "system-initialize-nonce-account" to "System Initialize Nonce Account",
        "system-authorize-nonce-account" to "System Authorize Nonce Account",
        "system-allocate" to "System Allocate",
        "system-allocate-with-seed" to "System Allocate With Seed",
        "system-assign-with-seed" to "System Assign With Seed",
        "system-transfer-with-seed" to "System Transfer With Seed",
        "system-upgrade-nonce-account" to "System Upgrade Nonce Account",
        "vote-initialize-account" to "Vote Initialize Account",
        "vote-authorize" to "Vote Authorize",
        "vote-withdraw" to "Vote Withdraw",
        "stake-initialize" to "Stake Initialize",
        "stake-authorize" to "Stake Authorize",
        "stake-delegate" to "Stake Delegate",
        "stake-split" to "Stake Split",
        "stake-withdraw" to "Stake Withdraw",
        "stake-deactivate" to "Stake Deactivate",
        "stake-merge" to "Stake Merge",
        "stake-authorize-with-seed" to "Stake Authorize With Seed",
        "token-initialize-mint" to "Token Initialize Mint",
        "token-initialize-account" to "Token Initialize Account",
        "token-initialize-multisig" to "Token Initialize Multisig",
        "token-transfer" to "Token Transfer",
        "token-approve" to "Token Approve",
        "token-revoke" to "Token Revoke",
        "token-set-authority" to "Token Set Authority",
        "token-mint-to" to "Token Mint To",
        "token-burn" to "Token Burn",
        "token-close-account" to "Token Close Account",
        "token-freeze-account" to "Token Freeze Account",
        "token-thaw-account" to "Token Thaw Account",
        "token-transfer-checked" to "Token Transfer Checked",
        "token-approve-checked" to "Token Approve Checked",
        "token-mint-to-checked" to "Token Mint To Checked",
        "token-burn-checked" to "Token Burn Checked",
        "token-initialize-account-2" to "Token Initialize Account 2",
        "token-sync-native" to "Token Sync Native",
        "token-initialize-account-3" to "Token Initialize Account 3",
        "token-initialize-multisig-2" to "Token Initialize Multisig 2",
        "token-initialize-mint-2" to "Token Initialize Mint 2",
        "associated-token-create" to "Associated Token Create",
        "token-swap-initialize-swap" to "Token Swap Initialize Swap",
        "token-swap-swap" to "Token Swap Swap",
        "token-swap-deposit" to "Token Swap Deposit",
        "token-swap-withdraw" to "Token Swap Withdraw",
        "token-swap-deposit-single-token-type-exact-amount-in" to "Token Swap Deposit Single Token Type Exact Amount In",
        "token-swap-withdraw-single-token-type-exact-amount-out" to "Token Swap Withdraw Single Token Type Exact Amount Out",
        "memo-create" to "Memo Create",
        "metadata-create-metadata-account" to "Create Metadata Account",
        "metadata-update-metadata-account" to "Update Metadata Account",
        "metadata-deprecated-create-master-edition" to "Deprecated Create Master Edition",
        "metadata-deprecated-mint-new-edition-from-master-edition-via-printing-token" to "Deprecated Mint New Edition From Master Edition Via Printing Token",
        "metadata-update-primary-sale-happened-via-token" to "Update Primary Sale Happened Via Token",
        "metadata-deprecated-set-reservation-list" to "Deprecated Set Reservation List",
        "metadata-deprecated-create-reservation-list" to "Deprecated Create Reservation List",
        "metadata-sign-metadata" to "Sign Metadata",
        "metadata-deprecated-mint-printing-tokens-via-token" to "Deprecated Mint Printing Tokens Via Token",
        "metadata-deprecated-mint-printing-tokens" to "Deprecated Mint Printing Tokens",
        "metadata-create-master-edition" to "Create Master Edition",
        "metadata-mint-new-edition-from-master-edition-via-token" to "Mint New Edition From Master Edition Via Token",
        "metadata-convert-master-edition-v1-to-v2" to "Convert Master Edition V1 To V2",
        "metadata-mint-new-edition-from-master-edition-via-vault-proxy" to "Mint New Edition From Master Edition Via Vault Proxy",
        "metadata-puff-metadata" to "Puff Metadata",
        "metadata-update-metadata-account-v2" to "Update Metadata Account V2",
        "metadata-create-metadata-account-v2" to "Create Metadata Account V2",
        "metadata-create-master-edition-v3" to "Create Master Edition V3",
        "metadata-verify-collection" to "Verify Collection",
        "metadata-utilize" to "Utilize",
        "metadata-approve-use-authority" to "Approve Use Authority",
        "metadata-revoke-use-authority" to "Revoke Use Authority",
        "metadata-unverify-collection" to "Unverify Collection",
        "metadata-approve-collection-authority" to "Approve Collection Authority",
        "metadata-revoke-collection-authority" to "Revoke Collection Authority",
        "metadata-set-and-verify-collection" to "Set And Verify Collection",
        "metadata-freeze-delegated-account" to "Freeze Delegated Account",
        "metadata-thaw-delegated-account"   to "Thaw Delegated Account",
        "metadata-remove-creator-verification" to "Remove Creator Verification",
        "metadata-burn-nft" to "Burn Nft",
        "metadata-verify-sized-collection-item" to "Verify Sized Collection Item",
        "metadata-unverify-sized-collection-item" to "Unverify Sized Collection Item",
        "metadata-set-and-verify-sized-collection-item" to "Set And Verify Sized Collection Item",
        "metadata-create-metadata-account-v3" to "Create Metadata Account V3",
        "metadata-set-collection-size" to "Set Collection Size",
        "metadata-set-token-standard" to "Set Token Standard",
        "vault-init-vault" to "Init Vault",
        "vault-add-token-to-inactive-vault" to "Add Token To Inactive Vault",
        "vault-activate-vault" to "Activate Vault",
        "vault-combine-vault" to "Combine Vault",
    )

    fun getFrom(transactionInfo: JsonObject) : String {
        return try{
            // A missing "data" object gives null here, and the chained get then throws into the
            // catch. A "from" that is not a string also ends in the catch and yields "".
            transactionInfo.getAsJsonObject("data").get("from")?.asString?:""
        }catch (e: Exception){""}
    }

    fun getTo(transactionInfo: JsonObject) : String {
        return try{
            // The type is read from the top level here, while getFee reads "type" from inside
            // "data".
            val type = transactionInfo.get("type")?.asString
            val params = transactionInfo.getAsJsonObject("data")?.getAsJsonObject("function")?.getAsJsonArray("params")
            if (type == TransactionType.Erc20Transfer.value){
                // With three params the recipient is the second entry, otherwise the first. For
                // example, params [a, b, c] give b's "value". An empty params array throws on get
                // and yields "".
                val index = if (params?.size() == 3) 1 else 0
                params?.get(index)?.asJsonObject?.get("value")?.asString?:""
            }else if (type == TransactionType.Erc20Approve.value){
                // For an approval the first param's value is shown as the recipient.
                params?.get(0)?.asJsonObject?.get("value")?.asString?:""
            }else if (type == TransactionType.Erc721Tranfer.value || type == TransactionType.Erc1155Tranfer.value){
                // ERC-721 and ERC-1155 transfers always take the second param. Fewer than two
                // params throws and yields "".
                params?.get(1)?.asJsonObject?.get("value")?.asString?:""
            } else{
                // Any other type falls back to the plain "to" field of "data".
                transactionInfo.getAsJsonObject("data")?.get("to")?.asString?:""
            }
        }catch (e: Exception){
            ""
        }
    }
    
    fun getNonce(transactionInfo: JsonObject) : String {
        return try {
            // This return leaves getNonce directly with "" when "data" or "nonce" is absent.
            val nonceHex = transactionInfo.getAsJsonObject("data")?.get("nonce")?.asString ?: return ""
            var nonce:String? = nonceHex
            if (nonceHex.startsWith("0x")) {
                // Hex is shown in decimal, e.g. "0x1a" gives "#26", and a value without the prefix
                // such as "5" is kept as "#5". toInt(16) throws for values above Int.MAX_VALUE,
                // and an empty hex part also throws, so either case yields "".
                nonce = nonceHex.removePrefix("0x").toInt(16).toString()
            }
            "#$nonce"
        }catch (e: Exception){""}
    }

    fun getHexData(transactionInfo: JsonObject) : String {
        return try{
            // Returns the raw "data" string inside "data" unchanged, or "" when it is absent.
            transactionInfo.getAsJsonObject("data").get("data")?.asString?:""
        }catch (e: Exception){""}
    }

    /**
     * The fee is gas units times price per unit, shifted down by the native currency's decimals
     * and suffixed with its symbol.
     */
    fun getFee(transactionInfo: JsonObject): String {
        return try {
            val data = transactionInfo.getAsJsonObject("data")
            val type = data.get("type")?.asString

            // Type "0x2" is costed with maxFeePerGas, the per-gas ceiling. Every other type,
            // including a missing one, uses gasPrice. A missing field makes !! throw, which yields
            // "".
            if (type == "0x2") {
                val maxFee = prefixedHexToBigInteger(data.get("maxFeePerGas")!!.asString)
                val gasLimit = prefixedHexToBigInteger(data.get("gasLimit")!!.asString)
                val decimals = ParticleNetwork.chainInfo.nativeCurrency.decimals
                // Example: maxFee 0x3b9aca00 (1,000,000,000) times gasLimit 0x5208 (21,000) gives
                // 21,000,000,000,000. With 18 decimals, dividing by 10^18 gives 0.000021. Unscaled
                // divide throws for non-terminating quotients, but a power-of-ten divisor always
                // terminates.
                val fee = (maxFee * gasLimit).toBigDecimal().divide(BigDecimal(10.0.pow(decimals)))
                "${fee.scaleDecimals(10).toPlainString()} ${ParticleNetwork.chainInfo.nativeCurrency.symbol}"
            } else {
                // Both values become BigDecimal before multiplying. The result passes through
                // scaleDecimals with 8 rather than the 10 used in the other branch.
                val gasPrice = prefixedHexToBigInteger(data.get("gasPrice")!!.asString).toBigDecimal()
                val gasLimit = prefixedHexToBigInteger(data.get("gasLimit")!!.asString).toBigDecimal()
                val decimals = ParticleNetwork.chainInfo.nativeCurrency.decimals
                val fee = (gasLimit.multiply(gasPrice)).divide(BigDecimal(10.0.pow(decimals)))
                "${fee.scaleDecimals(8).toPlainString()} ${ParticleNetwork.chainInfo.nativeCurrency.symbol}"
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Builds "Function：\nname(type1,type2)" from the ABI-like "function" object. The colon is the
     * full-width character. The no-params form has no newline.
     */
    fun getFunction(transactionInfo: JsonObject): String {
        return try {
            val data = transactionInfo.getAsJsonObject("data")
            val function = data.getAsJsonObject("function")
            val params = function.getAsJsonArray("params")
            val funName = function.get("name")?.asString
            // A missing "function" or "params" makes this chain throw, giving "".
            if (params.size() > 0) {
                // Only each param's "type" is used. For example, [{type: address}, {type:
                // uint256}] with name "transfer" gives "transfer(address,uint256)". A param
                // without "type" throws, and the whole result becomes "".
                var descriptions = params.map { it.asJsonObject.get("type").asString }
                "Function：\n$funName(${descriptions.joinToString(",")})"
            } else {
                "Function："+"$funName".let  { "$it()" }
            }
        } catch (e: Exception) {
            ""
        }
    }

}
