// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: the profile
// a social login provider returned for the user.
package com.zendetor.base.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ThirdpartyUserInfo(
    @SerializedName("provider") val provider: String?,
    @SerializedName("user_info") val userInfo: Profile?,
) {
    @Keep
    data class Profile(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("picture") val picture: String?,
    )
}
