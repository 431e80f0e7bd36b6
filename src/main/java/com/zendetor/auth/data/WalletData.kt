/*
 * Gson-mapped wallet record whose helpers classify the chain by exact string match and flag an
 * address that is still empty.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WalletData(
    @SerializedName("public_address")
    var publicAddress: String,
    @SerializedName("encrypted_data")
    var encryptedData: String?,
    @SerializedName("encrypted_type")
    var encryptedType: Int,
    @SerializedName("encrypted_kms_data_key")
    var encryptedKmsDataKey: String?,
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("chain_name")
    var chainName: String
) {
    /**
     * Compares against the stored value, not the enum name, so "evm_chain" gives true and "evm"
     * gives false.
     */
    fun isEvm() = chainName == WalletChain.evm.value
    fun isSolana() = chainName == WalletChain.solana.value
    /**
     * True only for a zero-length address; a single space gives false.
     */
    fun needCreate() = publicAddress.isEmpty()
}
