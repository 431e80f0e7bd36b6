/*
 * Keeps the settings of one login request in a singleton and opens the login activity that reads
 * them back. login() stores the callback, login type, account, supported types, prompt and page
 * config, then starts the activity in a new task with fade animations, so these fields must be set
 * before the activity reads them. Each call replaces the previous request's values and callback.
 * After a successful login, logWithParticleAuthCore saves the user info as JSON and reports the
 * login with the address for the current chain family.
 */
package com.zendetor.auth.ui.login

import android.content.Intent
import androidx.appcompat.R
import androidx.core.app.ActivityOptionsCompat
import com.zendetor.auth.AuthCore
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.analytics.AnalyticsAction
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.model.LoginPageConfig
import com.zendetor.base.model.LoginPrompt
import com.zendetor.base.model.LoginType
import com.zendetor.base.model.SupportLoginType
import com.zendetor.base.model.UserInfo
import com.zendetor.base.utils.PrefUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils

internal object AuthCoreLoginService {
    /**
     * 登录回调
     */
    var mCallback: AuthCoreServiceCallback<Any>? = null
        private set

    /**
     * 登录类型
     */
    var loginType: LoginType = LoginType.EMAIL
        private set

    /**
     * 登录提示
     */
    var loginPrompt: LoginPrompt? = null
        private set

    /**
     * 登录页配置
     */
    var loginPageConfig: LoginPageConfig? = null
        private set

    /**
     * 支持的登录类型列表
     */
    var supportAuthTypeValues = SupportLoginType.values().toList()
        private set

    /**
     * 账号
     */
    var account: String = ""
        private set

    /**
     * 保存并上传用户信息
     * @param userInfo UserInfo
     */
    fun logWithParticleAuthCore(userInfo: UserInfo) {
        PrefUtils.setSettingString("user_info", GsonUtils.toJson(userInfo))
        // EVM chains take the address from AuthCore.evm, and every other chain takes it from
        // AuthCore.solana.
        val address = if (ParticleNetwork.getChainInfo().isEvmChain) {
            AuthCore.evm.getAddress()
        } else {
            AuthCore.solana.getAddress()
        }
        LogUtils.d("onConnected address:$address")
        AnalyticsService.logWithParticleAuthCore(AnalyticsAction.LOGIN, address!!, userInfo)
    }

    /**
     * 登录
     * @param loginType 登录类型
     * @param account 登录账号
     * @param supportLoginTypes 支持的登录类型列表
     * @param prompt 登录提示
     * @param loginPageConfig 登录页配置
     * @param loginCallback 登录回调
     */
    fun login(
        loginType: LoginType = LoginType.EMAIL,
        account: String = "",
        supportLoginTypes: List<SupportLoginType> = SupportLoginType.values().toList(),
        prompt: LoginPrompt? = null,
        loginPageConfig: LoginPageConfig? = null,
        loginCallback: AuthCoreServiceCallback<UserInfo>
    ) {
        // The unchecked cast lets one field hold callbacks of any result type, but the callback
        // stored here was created for UserInfo results.
        mCallback = loginCallback as AuthCoreServiceCallback<Any>
        this.loginType = loginType
        this.account = account
        this.supportAuthTypeValues = supportLoginTypes
        this.loginPrompt = prompt
        this.loginPageConfig = loginPageConfig
        val context = ParticleNetwork.getContext()
        // The "data" extra is sent empty, so the request reaches the activity through the fields
        // set above and not through the intent.
        val intent = AuthCoreLoginActivity.createIntent(context, "").apply {
            // This flag is required when an activity is started from a context that is not itself
            // an activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(
            intent, ActivityOptionsCompat.makeCustomAnimation(
                ParticleNetwork.getContext(), R.anim.abc_fade_in, R.anim.abc_fade_out
            ).toBundle()
        )
    }
}
