// Stand-in for the maker's base library (com.zendetor.base.model), which no registry serves: the user
// as the SDK reports it to the host. Gson names are snake_case, as in the SDK's own UserData.
package com.zendetor.base.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserInfo(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("token") val token: String,
    @SerializedName("name") val name: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("facebook_id") val facebookId: String?,
    @SerializedName("facebook_email") val facebookEmail: String?,
    @SerializedName("google_id") val googleId: String?,
    @SerializedName("google_email") val googleEmail: String?,
    @SerializedName("apple_id") val appleId: String?,
    @SerializedName("apple_email") val appleEmail: String?,
    @SerializedName("twitter_id") val twitterId: String?,
    @SerializedName("twitter_email") val twitterEmail: String?,
    @SerializedName("discord_id") val discordId: String?,
    @SerializedName("discord_email") val discordEmail: String?,
    @SerializedName("github_id") val githubId: String?,
    @SerializedName("github_email") val githubEmail: String?,
    @SerializedName("twitch_id") val twitchId: String?,
    @SerializedName("twitch_email") val twitchEmail: String?,
    @SerializedName("microsoft_id") val microsoftId: String?,
    @SerializedName("microsoft_email") val microsoftEmail: String?,
    @SerializedName("linkedin_id") val linkedinId: String?,
    @SerializedName("linkedin_email") val linkedinEmail: String?,
    @SerializedName("jwt_id") val jwtId: String?,
    @SerializedName("thirdparty_user_info") val thirdPartyUserInfo: ThirdpartyUserInfo?,
    @SerializedName("updated_at") val updatedAt: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("security_account") val securityAccount: SecurityAccount,
    @SerializedName("wallets") val wallets: List<Wallet>,
    @SerializedName("signature") val signature: String?,
)
