/*
 * Gson-mapped payload that carries a wallet's encrypted data under its uuid; the public address is
 * optional and defaults to null.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateWallet(
    @SerializedName("encrypted_data")
    var encryptedData: String,
    @SerializedName("wallet_uuid")
    val uuid: String,
    @SerializedName("public_address")
    var publicAddress: String? = null
)
