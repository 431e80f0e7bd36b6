/*
 * Login request body: a required code plus an optional phone or email, both defaulting to null and
 * serialized under their own names.
 */
package com.zendetor.auth.data.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginReq(

    @SerializedName("phone")
    val phone: String? = null,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("code")
    val code: String
)
