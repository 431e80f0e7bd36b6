/*
 * Request body for a social login, sending the provider, the nonce and the third party's code,
 * which Gson writes under the key thirdpartyCode.
 */
package com.zendetor.auth.data.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SocialLoginReq(

    @SerializedName("provider")
    val provider: String,

    @SerializedName("nonce")
    val nonce: String,

    @SerializedName("thirdpartyCode")
    val thirdpartyCode: String
)
