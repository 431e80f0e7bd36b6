// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: the smart
// account (ERC-4337) of an owner address.
package com.zendetor.base.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SmartAccountInfo(
    @SerializedName("smartAccountAddress") val smartAccountAddress: String,
    @SerializedName("ownerAddress") val ownerAddress: String,
    @SerializedName("isDeployed") val isDeployed: Boolean = false,
)
