/*
 * Holds the values returned after a social login redirect: code, nonce, app state and an optional
 * error string.
 */
package com.zendetor.auth.data.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SocialLoginRedirectReq(

    @SerializedName("code")
    val code: String,

    @SerializedName("nonce")
    val nonce: String,

    @SerializedName("appState")
    val appState: String,

    @SerializedName("error")
    val error: String?
) {
    /**
     * True only for the two error values that count as a user cancel; a null or any other error
     * gives false, and the match is case-sensitive.
     */
    val isCancelByUser get() = "user_cancelled_authorize" == error || "access_denied" == error
}
