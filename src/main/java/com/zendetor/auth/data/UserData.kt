/*
 * UserData holds a signed-in user's account record as it arrives from JSON. It carries one id and
 * email (or phone) pair per linked login provider, plus the session token, mac key, wallets and
 * security account. The derived getters pick wallets by chain and build the public UserInfo model.
 * update merges a newer copy of the same user into this object in place. The biometric checks ask
 * SecurityManager, while the password checks read securityAccount.
 */
package com.zendetor.auth.data

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zendetor.auth.AuthCore
import com.zendetor.auth.security.BiometricState
import com.zendetor.auth.security.SecurityManager
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.model.SecurityAccount
import com.zendetor.base.model.ThirdpartyUserInfo
import com.zendetor.base.model.UserInfo
import com.zendetor.base.model.Wallet

@Keep
data class UserData(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("phone") var phone: String?,
    @SerializedName("email") var email: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("avatar") var avatar: String?,
    @SerializedName("facebook_id") var facebookId: String?,
    @SerializedName("facebook_email") var facebookEmail: String?,
    @SerializedName("google_id") var googleId: String?,
    @SerializedName("google_email") var googleEmail: String?,
    @SerializedName("apple_id") var appleId: String?,
    @SerializedName("apple_email") var appleEmail: String?,
    @SerializedName("twitter_id") var twitterId: String?,
    @SerializedName("twitter_email") var twitterEmail: String?,
    @SerializedName("telegram_id") var telegramId: String?,
    @SerializedName("telegram_phone") var telegramPhone: String?,
    @SerializedName("discord_id") var discordId: String?,
    @SerializedName("discord_email") var discordEmail: String?,
    @SerializedName("github_id") var githubId: String?,
    @SerializedName("github_email") var githubEmail: String?,
    @SerializedName("twitch_id") var twitchId: String?,
    @SerializedName("twitch_email") var twitchEmail: String?,
    @SerializedName("microsoft_id") var microsoftId: String?,
    @SerializedName("microsoft_email") var microsoftEmail: String?,
    @SerializedName("linkedin_id") var linkedinId: String?,
    @SerializedName("linkedin_email") var linkedinEmail: String?,
    @SerializedName("jwt_id") var jwtId: String?,
    @SerializedName("thirdparty_user_info") val thirdPartyUserInfo: ThirdpartyUserInfo?,
    @SerializedName("updated_at") var updatedAt: String?,
    @SerializedName("created_at") var createdAt: String?,
    @SerializedName("mac_key") val macKey: String,
    @SerializedName("token") val token: String,
    @SerializedName("wallets") var wallets: List<WalletData>,
    @SerializedName("cognito_result") var cognitoResult: CognitoResult?,
    @SerializedName("security_account") var securityAccount: SecurityAccount,
    @SerializedName("signature") val signature: String?,
    @SerializedName("master_password_need_restore") var masterPwdNeedRestore: Boolean? = false,
) {
    // first throws NoSuchElementException when no EVM wallet exists. The getter runs on every
    // access, so it sees the wallets list as it stands after update.
    val evmWallet get() = wallets.first { it.isEvm() }
    // Comparing against true makes a null flag count as false, the same as "no restore needed".
    fun needRestoreMasterPwd() = true == masterPwdNeedRestore

    fun setMasterPwdNeedRestore(needRestore: Boolean) {
        this.masterPwdNeedRestore = needRestore
    }

    val solanaWallet get() = wallets.first { it.isSolana() }
    // The choice follows AuthCore.chainInfo at call time. For example, on a Solana chain
    // currChainWallet is solanaWallet and otherChainWallet is evmWallet. Either getter throws if
    // the matching wallet is missing.
    val currChainWallet get() = if (AuthCore.chainInfo.isEvmChain()) evmWallet else solanaWallet
    val otherChainWallet get() = if (AuthCore.chainInfo.isEvmChain()) solanaWallet else evmWallet
    // A new UserInfo is built on each access. telegramId, telegramPhone, macKey, cognitoResult and
    // masterPwdNeedRestore are not passed into it.
    val info
        get() = UserInfo(
            uuid = uuid,
            token = token,
            name = name,
            phone = phone,
            email = email,
            updatedAt = updatedAt,
            appleEmail = appleEmail,
            appleId = appleId,
            avatar = avatar,
            createdAt = createdAt,
            facebookEmail = facebookEmail,
            facebookId = facebookId,
            googleId = googleId,
            googleEmail = googleEmail,
            discordId = discordId,
            discordEmail = discordEmail,
            githubId = githubId,
            githubEmail = githubEmail,
            linkedinId = linkedinId,
            linkedinEmail = linkedinEmail,
            microsoftId = microsoftId,
            microsoftEmail = microsoftEmail,
            twitchId = twitchId,
            twitchEmail = twitchEmail,
            twitterId = twitterId,
            twitterEmail = twitterEmail,
            securityAccount = securityAccount,
            wallets = wallets.map {
                Wallet(
                    chainName = it.chainName,
                    publicAddress = if (TextUtils.isEmpty(it.publicAddress)) "" else it.publicAddress,
                    uuid = it.uuid
                )
            },
            thirdPartyUserInfo = thirdPartyUserInfo,
            signature = signature,
            jwtId = jwtId
        )

    // Every profile field is overwritten with the patch's value, nulls included, so a provider
    // missing from the patch is cleared here. uuid, token, macKey, signature and
    // thirdPartyUserInfo are vals and keep their values. cognitoResult and masterPwdNeedRestore
    // are never touched.
    fun update(info: UserData) {
        // The uuid check runs before any assignment, so a mismatched patch throws and leaves this
        // object unchanged.
        if (this.uuid != info.uuid) {
            throw Exception("patch user info error, the uuid is different")
        }

        this.phone = info.phone
        this.email = info.email
        this.name = info.name
        this.avatar = info.avatar

        this.facebookEmail = info.facebookEmail
        this.facebookId = info.facebookId

        this.googleEmail = info.googleEmail
        this.googleId = info.googleId

        this.appleEmail = info.appleEmail
        this.appleId = info.appleId

        this.twitterEmail = info.twitterEmail
        this.twitterId = info.twitterId

        this.telegramPhone = info.telegramPhone
        this.telegramId = info.telegramId

        this.discordEmail = info.discordEmail
        this.discordId = info.discordId

        this.githubEmail = info.githubEmail
        this.githubId = info.githubId

        this.twitchEmail = info.twitchEmail
        this.twitchId = info.twitchId

        this.microsoftEmail = info.microsoftEmail
        this.microsoftId = info.microsoftId

        this.linkedinEmail = info.linkedinEmail
        this.linkedinId = info.linkedinId

        this.jwtId = info.jwtId

        this.updatedAt = info.updatedAt
        this.createdAt = info.createdAt
        // Keep the current wallets when the patch carries none
        if (!info.wallets.isNullOrEmpty()) {
            // The patch's list is stored as is, so wallets must still contain both an EVM and a
            // Solana wallet, or the wallet getters throw.
            this.wallets = info.wallets;
        }
        // securityAccount is replaced unconditionally, so both password checks below reflect the
        // patch right away.
        this.securityAccount = info.securityAccount
    }

    // The biometric setting is looked up by this user's uuid in SecurityManager and is not stored
    // in this record.
    fun hasSetFacePay() = SecurityManager.isOpenBiometricAuthentication(this.uuid)
    // Every state except UNSUPPORTED counts as supported, so this can be true while
    // isDeviceFacePayReady is false, because that one requires exactly READY.
    fun isDeviceSupportedFacePay() =
        BiometricState.UNSUPPORTED != SecurityManager.canAuthenticate(ParticleNetwork.getContext())

    fun isDeviceFacePayReady() =
        BiometricState.READY == SecurityManager.canAuthenticate(ParticleNetwork.getContext())

    // Both password checks read securityAccount, which update replaces as a whole.
    fun hasSetPaymentPassword() = securityAccount.hasSetPaymentPassword
    fun hasSetMasterPassword() = securityAccount.hasSetMasterPassword
}
