/*
 * Keeps the signed-in user's record and two per-user key strings. Each read and write goes to
 * EncryptedSharedManager while isEncrypt is true, and to the plain preferences file otherwise. The
 * record is stored as JSON under one fixed key. The two key strings are stored under names
 * prefixed with the cached uuid, so they follow whichever user was last loaded or saved.
 */
package com.zendetor.auth.persist

import com.google.gson.reflect.TypeToken
import com.zendetor.auth.data.CognitoResult
import com.zendetor.auth.data.UserData
import com.zendetor.auth.security.EncryptedSharedManager
import com.zendetor.base.utils.PrefUtils
import com.zendetor.mpc.utils.JSON
import com.blankj.utilcode.util.SPUtils

object AuthCorePersist {

    private val spFileName = "auth_core"
    private val UserInfoKey = "userInfo"
    private val LocalKey = "LocalKey"
    private val LocalKMSDataKey = "LocalKMSDataKey"

    private val spUtils = SPUtils.getInstance(spFileName)

    /**
     * 敏感信息加密存储开关
     */
    private val isEncrypt = true

    /**
     * Set by init and saveUserInfo and cleared by logout; it scopes the two key strings to one
     * user.
     */
    private var uuid: String? = null

    /**
     * Runs on first access to this object and reads through EncryptedSharedManager, so
     * EncryptedSharedManager.initialize must already have been called or its lateinit store
     * throws.
     */
    init {
        val userInfo = getUserData()
        userInfo?.let {
            uuid = it.uuid
        }
    }

    fun getLocalKey(): String? {
        return if (!isEncrypt) {
            spUtils.getString("${uuid}$LocalKey")
        } else {
            EncryptedSharedManager.getString("${uuid}$LocalKey")
        }
    }

    fun getLocalKMSDataKey(): String? {
        return if (!isEncrypt) {
            spUtils.getString("${uuid}$LocalKMSDataKey")
        } else {
            EncryptedSharedManager.getString("${uuid}$LocalKMSDataKey")
        }
    }

    fun saveLocalKey(localKey: String) {
        if (!isEncrypt) {
            spUtils.put("${uuid}$LocalKey", localKey)
        } else {
            EncryptedSharedManager.putString("${uuid}$LocalKey", localKey)
        }
    }

    fun saveLocalKMSDataKey(localKMSDataKey: String) {
        if (!isEncrypt) {
            spUtils.put("${uuid}$LocalKMSDataKey", localKMSDataKey)
        } else {
            EncryptedSharedManager.putString("${uuid}$LocalKMSDataKey", localKMSDataKey)
        }
    }

    fun clearEncryptLocalKey() {
        if (!isEncrypt) {
            spUtils.remove("${uuid}$LocalKey")
            spUtils.remove("${uuid}$LocalKMSDataKey")
        } else {
            EncryptedSharedManager.remove("${uuid}$LocalKey")
            EncryptedSharedManager.remove("${uuid}$LocalKMSDataKey")
        }
    }

    fun saveUserInfo(userData: UserData) {
        // Set before writing so that later key reads and writes use this user's prefix.
        uuid = userData.uuid
        if (!isEncrypt) {
            spUtils.put(UserInfoKey, JSON.toJson(userData))
        } else {
            EncryptedSharedManager.putString(UserInfoKey, JSON.toJson(userData))
        }

    }

    /**
     * Does nothing when no record is stored; otherwise the whole record is rewritten with the new
     * result.
     */
    fun updateCognitoResult(result: CognitoResult) {
        val userInfo = getUserData()
        userInfo?.let {
            it.cognitoResult = result
            saveUserInfo(it)
        }
    }

    /**
     * Missing or empty text yields null instead of a parse attempt.
     */
    fun getUserData(): UserData? {
        return if (!isEncrypt) {
            val userInfoStr = spUtils.getString(UserInfoKey)
            if (userInfoStr.isNullOrEmpty()) {
                null
            } else {
                JSON.fromJson<UserData?>(userInfoStr, object : TypeToken<UserData?>() {}.type)
            }
        } else {
            val userInfoStr = EncryptedSharedManager.getString(UserInfoKey)
            if (userInfoStr.isNullOrEmpty()) {
                null
            } else {
                JSON.fromJson<UserData?>(userInfoStr, object : TypeToken<UserData?>() {}.type)
            }
        }
    }

    fun logout() {
        // Wipes the whole plain file, including the biometric flag read below.
        spUtils.clear()
        EncryptedSharedManager.remove(UserInfoKey)
        // These removals must run before uuid is cleared, since the key names are built from it.
        EncryptedSharedManager.remove("${uuid}$LocalKMSDataKey")
        EncryptedSharedManager.remove("${uuid}$LocalKey")
        uuid = null
        PrefUtils.setSettingString("user_info", "")
    }


    /**
     * 判断生物识别信息使用。
     */
    fun isShowBiometric(): Boolean {

        // The first call reads false and stores true, so it returns false once and true
        // afterwards, until logout clears the file.
        val isShow = spUtils.getBoolean("ac_isShowBiometric", false)

        spUtils.put("ac_isShowBiometric", true)

        return isShow
    }

}
