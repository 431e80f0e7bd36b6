/*
 * Builds web-page URLs that carry the user's session and project settings in encrypted form.
 * buildPath collects project, device, chain and token values, serializes them to JSON, encrypts
 * them with AES under the 32-character key, and places the Base64 text in the params query
 * parameter beside theme and language values.
 */
package com.zendetor.auth.utils

import android.net.Uri
import android.text.TextUtils
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.ThemeEnum
import com.zendetor.base.utils.DeviceUtils
import com.zendetor.base.utils.PNDeviceUtil
import com.zendetor.mpc.utils.JSON
import com.zendetor.mpc.utils.stringify
import com.blankj.utilcode.util.EncryptUtils
import kotlin.text.Charsets

object UrlUtils {

    val pathSecurity = "/account/security"
    val pathMasterPwdDesc = "/account/master-password/description"

    /**
     * 组装通用参数并加密
     */
    fun buildPath(secretKey: String, path: String): Uri {
        val userInfo = AuthCorePersist.getUserData() ?: throw IllegalArgumentException("wallet not connected")
        // Only a 32-character key passes; if every character is ASCII, its UTF-8 bytes make a
        // 256-bit AES key.
        require(secretKey.length == 32)
        val commonParams = mutableMapOf<String, Any>().apply {
            put("project_uuid", ParticleNetwork.getProjectUUID())
            put("project_client_key", ParticleNetwork.getProjectClientID())
            put("project_app_uuid", ParticleNetwork.getProjectAppUUID())
            put("sdk_version", "android_2.1.6")
            put("device_id", DeviceUtils.getDeviceId())
            // Falls back to the chain info's name when the configured chain name is null or empty.
            put("chain_name", if (TextUtils.isEmpty(ParticleNetwork.getChainName())) ParticleNetwork.getChainInfo().name else ParticleNetwork.getChainName())
            put("chain_id", ParticleNetwork.getChainId())
            put("token", userInfo.token)
        }
        val jsonData = JSON.stringify(commonParams)
        // 加密
        val cipherData = EncryptUtils.encryptAES2Base64(jsonData.toByteArray(Charsets.UTF_8), secretKey.toByteArray(Charsets.UTF_8), "AES/ECB/PKCS7PADDING", null)
        val base64Data = String(cipherData!!,Charsets.UTF_8)
        val builder = Uri.parse(ParticleNetwork.serverUrl("https://auth.sdk-vendor.example")).buildUpon().apply {
            // The path becomes the URL fragment, so a secretKey call opens something like
            // base/#/account/security.
            encodedFragment(path)
            appendQueryParameter("params", base64Data + secretKey)
            appendQueryParameter("encoding", "base64")
            appendQueryParameter(
                "theme_type",
                if (ParticleNetwork.getAppearence() === ThemeEnum.SYSTEM) {
                    if (PNDeviceUtil.isNightMode()) "dark" else "light"
                } else {
                    ParticleNetwork.getAppearence().value
                })
            appendQueryParameter("language", ParticleNetwork.getLanguage().locale!!.toString())
        }
        return builder.build()
    }

    /**
     * 构造账户安全设置url
     */
    fun buildAccountSecurity(secretKey: String): Uri {
        return buildPath(secretKey, pathSecurity)
    }

    /**
     * 构造主密码描述设置url
     */
    fun buildMasterPwdDesc(secretKey: String): Uri {
        return buildPath(secretKey, pathMasterPwdDesc)
    }
}
