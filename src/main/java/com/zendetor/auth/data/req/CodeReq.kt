/*
 * Gson request body holding an optional email or phone plus a `cf_turnstile_response` token, all
 * nullable.
 */
package com.zendetor.auth.data.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CodeReq(
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("cf_turnstile_response")
    var cfTurnstileResponse: String? = null,
)
