// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: the user's
// security state as the server reports it.
package com.zendetor.base.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SecurityAccount(
    @SerializedName("has_set_payment_password") var hasSetPaymentPassword: Boolean = false,
    @SerializedName("has_set_master_password") var hasSetMasterPassword: Boolean = false,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
)
