/*
 * A singleton that fronts login, session and master-password handling, keeping the signed-in user
 * in AuthCorePersist. The connect overloads log an analytics click, check the input, and start one
 * login flow: the login service for phone and email, a JWT or login-request coroutine, or a social
 * web login. connectImpl finishes a login once user data exists: it chooses between a
 * master-password recover flow, a set-password prompt, or immediate success, then notifies the
 * registered listeners. Most public calls run on IO coroutines, each with its own exception
 * handler that turns an error into a callback failure. The session getters read stored user data
 * on every call, and the password helpers throw when no user is stored.
 */
package com.zendetor.auth

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.annotation.Keep
import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.controller.WebService
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.data.SyncUserInfoStatus
import com.zendetor.auth.data.UserData
import com.zendetor.auth.data.emailInvalidError
import com.zendetor.auth.data.phoneInvalidError
import com.zendetor.auth.data.req.LoginReq
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.security.EncryptedSharedManager
import com.zendetor.auth.ui.account.AccountActivity
import com.zendetor.auth.ui.account.CloudflareActivity
import com.zendetor.auth.ui.account.WebPath
import com.zendetor.auth.ui.login.AuthCoreLoginService
import com.zendetor.auth.ui.masterpwd.MasterPwdService
import com.zendetor.auth.utils.CoilLoader
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.WebOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.ext.isEmail
import com.zendetor.base.ext.isPhone
import com.zendetor.base.isSupportedERC4337
import com.zendetor.auth.data.req.CodeReq
import com.zendetor.base.model.LoginPageConfig
import com.zendetor.base.model.LoginPrompt
import com.zendetor.base.model.LoginType
import com.zendetor.base.model.Result1Callback
import com.zendetor.base.model.ResultCallback
import com.zendetor.base.model.SecurityAccountConfigPromptSetting
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.base.model.SocialLoginType
import com.zendetor.base.model.SupportLoginType
import com.zendetor.base.model.UserInfo
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import network.particle.chains.ChainInfo
import unnamed.Sha256Utils
import java.util.Locale

@Keep
@Suppress("unused")
object AuthCore {

    /**
     * openBuy and getSmartAccount read the current address from this wallet; openBuy uses it when
     * the chain is an EVM chain and solana otherwise.
     */
    val evm = EVMWallet()

    val solana = SolanaWallet()

    /**
     * connectImpl calls onConnect on every entry after a successful connect; addConnectListener
     * keeps each entry unique.
     */
    internal val listeners: MutableList<IConnectListener> = mutableListOf()
    /**
     * sendCode(codeReq, callback) overwrites this field and codeReq on each call. Only the latest
     * request and callback are resumed by sendCode(token) or sendCodeFailed.
     */
    internal var sendCodeCallback: Result1Callback? = null
    internal var codeReq: CodeReq? = null

    /**
     * Runs on the first access to AuthCore. Encrypted storage and the image loader are set up from
     * the application instance before any other member is used.
     */
    init {
        EncryptedSharedManager.initialize(Utils.getApp())
        CoilLoader.init(Utils.getApp())

        // 在主线程中预先创建并销毁一次 WebView
        try {
            // WebView must be created on the main thread. Posting to the main looper lets this
            // init run on any thread.
            // Any error is swallowed, so a WebView failure cannot stop AuthCore from initializing.
            Handler(Looper.getMainLooper()).post {
                try {
                    val webView = WebView(Utils.getApp().applicationContext)
                    webView.destroy()
                } catch (e: Exception) {

                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * The body is empty, so calling this only forces the object's init block to run early.
     */
    fun preInit() {

    }

    /**
     * The contains check stops a listener from being added twice, which would make it receive
     * onConnect twice per login.
     */
    fun addConnectListener(listener: IConnectListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    fun removeConnectListener(listener: IConnectListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun removeAllConnectListeners() {
        listeners.clear()
    }

    fun connect(
        loginType: LoginType,
        account: String = "",
        supportLoginTypes: List<SupportLoginType> = SupportLoginType.values().toList(),
        prompt: LoginPrompt? = null,
        loginPageConfig: LoginPageConfig? = null,
        loginCallback: AuthCoreServiceCallback<UserInfo>,
    ) {
        // PHONE and EMAIL go to the login service after validation, and JWT treats account as the
        // token. Any other type is mapped by name to SocialLoginType; valueOf throws
        // IllegalArgumentException if no constant has the same name.
        when (loginType) {
            LoginType.PHONE -> {
                // The click is recorded before validation, so an invalid account is still counted.
                AnalyticsService.pageLoginButtonClick()
                // An empty account skips validation and is passed on unchanged. A non-empty one
                // that fails isPhone ends with phoneInvalidError, and no login starts.
                if (account.isNotEmpty()) {
                    if (!account.isPhone()) {
                        loginCallback.failure(phoneInvalidError)
                        return
                    }
                }
                AuthCoreLoginService.login(
                    loginType,
                    account,
                    supportLoginTypes,
                    prompt,
                    loginPageConfig,
                    loginCallback,
                )
            }

            LoginType.EMAIL -> {
                AnalyticsService.pageLoginButtonClick()
                // Same rule as for phone: an empty account passes through, and a non-empty one
                // that fails isEmail returns emailInvalidError.
                if (account.isNotEmpty()) {
                    if (!account.isEmail()) {
                        loginCallback.failure(emailInvalidError)
                        return
                    }
                }
                AuthCoreLoginService.login(
                    loginType,
                    account,
                    supportLoginTypes,
                    prompt,
                    loginPageConfig,
                    loginCallback,
                )
            }

            LoginType.JWT -> {
                connect(account, loginCallback)
            }

            else -> connect(SocialLoginType.valueOf(loginType.name), prompt, loginCallback)
        }

    }

    /**
     * connectWithJwt runs on IO; the callback gets its result from that function or, on an
     * exception, from the JWT exception handler.
     */
    fun connect(
        jwt: String,
        connectCallback: AuthCoreServiceCallback<UserInfo>,
    ) {
        AnalyticsService.pageLoginButtonClick()
        // Exceptions thrown by the login request, the wallet creation or connectImpl reach this
        // handler and are reported as failure on the main thread.
        CoroutineScope(Dispatchers.IO + ConnectJwtExceptionHandler(connectCallback)).launch {
            connectWithJwt(jwt, connectCallback)
        }
    }

    fun connect(
       loginReq: LoginReq,
       connectCallback: AuthCoreServiceCallback<UserInfo>
    ){
        AnalyticsService.pageLoginButtonClick()
        // connectLogin has the same structure as the JWT path, with its own handler wrapping
        // connectCallback.
        CoroutineScope(Dispatchers.IO + ConnectLoginExceptionHandler(connectCallback)).launch {
            connectLogin(loginReq, connectCallback)
        }
    }

    fun connect(
        loginType: SocialLoginType,
        prompt: LoginPrompt? = null,
        connectCallback: AuthCoreServiceCallback<UserInfo>,
    ) {
        AnalyticsService.pageLoginButtonClick()
        // The handler is attached so an exception thrown while creating the wallet or inside
        // connectImpl becomes connectCallback.failure instead of escaping.
        WebService.login(
            loginType,
            prompt,
            ConnectSuccessCallback(ConnectSocialExceptionHandler(connectCallback), connectCallback)
        )
    }

    /**
     * The request and callback are stored first because both branches finish later through the
     * stored fields. A non-empty phone first opens the security verification page. Otherwise the
     * code is sent right away with an empty token.
     */
    fun sendCode(codeReq: CodeReq, callback: Result1Callback) {
        this.codeReq = codeReq
        sendCodeCallback = callback
        // 检查 cf 验证
        if (!codeReq.phone.isNullOrEmpty()) {
            val intent = CloudflareActivity.createIntent(Utils.getApp(), WebPath.Security)
            Utils.getApp().startActivity(intent)
        } else {
            sendCode("")
        }
    }

    internal fun sendCodeFailed(errorInfo: ErrorInfo) {
        sendCodeCallback?.failure(errorInfo)
    }

    /**
     * Does nothing when no request is stored. Otherwise it writes the token into the stored
     * request and sends it on IO through sendCodeCoroutine.
     */
    internal fun sendCode(token: String) {
        codeReq?.let { req ->
            req.cfTurnstileResponse = token

            CoroutineScope(Dispatchers.IO + SendCodeExceptionHandler(CoroutineExceptionHandler)).launch {
                sendCodeCoroutine()
            }
        }
    }

    /**
     * There are three outcomes. A user who already has a master password goes to the recover flow.
     * With setting NONE, success is reported at once. With setting ONCE, the prompt appears only
     * on that user's first login here. Any other setting value always leads to the set-password
     * prompt.
     */
    internal fun connectImpl(userData: UserData, connectCallback: AuthCoreServiceCallback<UserInfo>) {
        if (userData.securityAccount.hasSetMasterPassword) {
            MasterPwdService.startRecover(ConnectMasterPwdCallback(connectCallback, userData))
        } else {
            val promptMasterPasswordSetting = ParticleNetwork.getSecurityAccountConfig().promptMasterPasswordSettingWhenLogin
            if (promptMasterPasswordSetting == SecurityAccountConfigPromptSetting.NONE.value) {
                // Success is delivered to the caller before logging, analytics and listeners run.
                connectCallback.success(userData.info)
                AuthCoreLoginService.logWithParticleAuthCore(userData.info)
                AnalyticsService.pageLoginSuccessBack()

                // An exception from one listener stops the rest from being notified. It is caught,
                // so it cannot reach the caller after success was already reported.
                try {
                    listeners.forEach {
                        it.onConnect(userData.info)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return
            } else if (promptMasterPasswordSetting == SecurityAccountConfigPromptSetting.ONCE.value) {
                // The key includes the uuid, so each user has their own counter, and it rises on
                // every ONCE login. Example: the first login reads 0 and stores 1, so the prompt
                // is shown. The second reads 1 and stores 2, so count > 1 and the prompt is
                // skipped.
                var count = SPUtils.getInstance().getInt("${userData.uuid}_login_count", 0)
                SPUtils.getInstance().put("${userData.uuid}_login_count", ++count)
                if (count > 1) {
                    AnalyticsService.pageLoginSuccessBack()

                    connectCallback.success(userData.info)
                    AuthCoreLoginService.logWithParticleAuthCore(userData.info)
                    try {
                        listeners.forEach {
                            it.onConnect(userData.info)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return
                }
            }

            // The setting is handed to the callback together with the user data, so the prompt
            // flow knows which rule led here.
            MasterPwdService.startSet(
                ConnectPromptMasterPwdCallback(connectCallback, userData, promptMasterPasswordSetting)
            )
        }
    }

    /**
     * Starts the recover flow directly, with no connection check in this method.
     */
    fun recoverWallet(callback: MasterPwdServiceCallback) {
        MasterPwdService.startRecover(callback)
    }

    fun setMasterPassword(callback: MasterPwdServiceCallback, setPwdSkipStep1: Boolean = false) {
        // Runs syncUserInfo first so the set flow works with fresh server state; a password
        // changed elsewhere leads to recovery first.
        CoroutineScope(Dispatchers.IO + SetMasterPasswordExceptionHandler(CoroutineExceptionHandler, callback)).launch {
            runSetMasterPassword(callback, setPwdSkipStep1)
        }
    }

    fun changeMasterPassword(callback: MasterPwdServiceCallback) {
        CoroutineScope(Dispatchers.IO + ChangeMasterPasswordExceptionHandler(callback)).launch {
            // The fully qualified name calls the package-level changeMasterPassword with the
            // callback, not this object's private two-argument version.
            com.zendetor.auth.changeMasterPassword(callback)
        }
    }

    fun disconnect(callback: ResultCallback) {
        CoroutineScope(Dispatchers.IO + DisconnectExceptionHandler(CoroutineExceptionHandler, callback)).launch {
            // After it runs, isConnected returns false and userInfo is null.
            disconnectCoroutine(callback)
        }
    }

    /**
     * Returns true whenever stored user data exists, even while masterPwdNeedRestore is set.
     */
    fun isConnected(): Boolean {
        return AuthCorePersist.getUserData() != null
    }


    // 恢复钱包，当主密码更改时，用于恢复本地钱包的主密码
    // true 为恢复成功
    internal suspend fun recover(masterPassword: String): Boolean {
        // A missing user or an empty password throws instead of returning false. Any exception
        // from the check is printed and turned into false. The restore flag is cleared and saved
        // only when the check finishes without throwing.
        val userInfo = AuthCorePersist.getUserData() ?: throw IllegalArgumentException("wallet not connected")
        require(masterPassword.isNotEmpty()) { "master password cannot be empty" }

        try {
            WalletManager.checkAndRecoverMasterPassword(userInfo, masterPassword)
            userInfo.masterPwdNeedRestore = false
            AuthCorePersist.saveUserInfo(userInfo)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    // 设置主密码
    internal suspend fun setMasterPassword(masterPassword: String): Boolean {
        // Throws on a missing user or an empty password. Otherwise the Boolean comes from
        // WalletManager.setMasterPassword.
        val userInfo = AuthCorePersist.getUserData() ?: throw IllegalArgumentException("wallet not connected")
        require(masterPassword.isNotEmpty()) { "master password cannot be empty" }

        return WalletManager.setMasterPassword(userInfo, masterPassword)
    }

    // 更改主密码
    private suspend fun changeMasterPassword(oldMasterPassword: String, newMasterPassword: String): Boolean {
        val userInfo = AuthCorePersist.getUserData() ?: throw IllegalArgumentException("wallet not connected")
        require(oldMasterPassword.isNotEmpty()) { "old master password cannot be empty" }
        require(newMasterPassword.isNotEmpty()) { "new master password cannot be empty" }

        // A user without a master password makes this throw instead of returning false.
        if (!userInfo.securityAccount.hasSetMasterPassword) {
            throw Exception("User not set a master password")
        }
        // 先验证老密码
        try {
            // The new password is set only when the old one passes the check. A false check or an
            // exception from either step returns false.
            if (WalletManager.checkAndRecoverMasterPassword(userInfo, oldMasterPassword)) {
                // 更换成新密码
                return WalletManager.setMasterPassword(userInfo, newMasterPassword)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun switchChain(chainInfo: ChainInfo, callback: ResultCallback) {
        CoroutineScope(Dispatchers.IO + SwitchChainExceptionHandler(callback)).launch {
            // Runs on IO, and success is posted back to Main once the chain and its wallet are set.
            runSwitchChain(chainInfo, callback)
        }
    }

    /**
     * Reads storage on each access and is null when not connected.
     */
    val userInfo: UserInfo?
        get() {
            return AuthCorePersist.getUserData()?.info
        }

    val chainInfo: ChainInfo
        get() = ParticleNetwork.getChainInfo()

    fun hasMasterPassword(): Boolean {
        // Throws IllegalArgumentException when not connected instead of returning false;
        // hasPaymentPassword follows the same rule.
        val userInfo = AuthCorePersist.getUserData() ?: throw IllegalArgumentException("wallet not connected")
        return userInfo.securityAccount.hasSetMasterPassword
    }

    fun hasPaymentPassword(): Boolean {
        val userInfo = AuthCorePersist.getUserData() ?: throw IllegalArgumentException("wallet not connected")
        return userInfo.securityAccount.hasSetPaymentPassword
    }

    // 校验支付密码 （注意：密码是经过sha256的）
    internal suspend fun verifyPaymentPassword(password: String, needHash: Boolean = true): String {
        val userInfo = AuthCorePersist.getUserData() ?: throw IllegalArgumentException("wallet not connected")
        // The hash is SHA-256 of the uuid followed by the password, lowercased with Locale.US.
        // Example: uuid "u1" and password "123456" hash the string "u1123456". Callers that
        // already hold the hash pass needHash = false.
        val pwd = if (needHash) {
            Sha256Utils.getSHA256(userInfo.uuid + password).lowercase(Locale.US)
        } else {
            password
        }
        require(pwd.isNotEmpty())
        // The server checks the hash and returns a payment token; an API error propagates to the
        // caller.
        return ParticleApi.verifyPayment(pwd).paymentToken
    }

    suspend fun syncUserInfo(): SyncUserInfoStatus {
        // Returns without any network call when not logged in, or when a restore is already
        // pending.
        val userInfo = AuthCorePersist.getUserData() ?: return SyncUserInfoStatus.USER_NOT_LOGIN
        if (userInfo.needRestoreMasterPwd()) {
            return SyncUserInfoStatus.MASTER_PASSWORD_CHANGED
        }

        // 强制刷新用户信息
        val data = ParticleApi.syncUserInfo(userInfo.uuid)
        var masterPassWordChanged = false
        // Only wallets found locally by uuid, with non-empty encryptedData, are compared. Remote
        // wallets unknown locally are ignored. return@forEach only ends the current iteration, and
        // later wallets cannot reset the flag.
        data.wallets.forEach { remoteWallet ->
            val localWallet = userInfo.wallets.firstOrNull {
                it.uuid == remoteWallet.uuid
            }
            if (localWallet != null && !localWallet.encryptedData.isNullOrEmpty()) {
                // 钱包的 encryptedData 不同了则钱包主密码更改了
                if (localWallet.encryptedData != remoteWallet.encryptedData) {
                    masterPassWordChanged = true
                    return@forEach
                }
            }
        }

        // The local key is cleared only when a change was seen and the server still reports a
        // master password. In every other case the stored user keeps its wallets and takes only
        // the fetched security account.
        if (masterPassWordChanged &&
            data.securityAccount.hasSetMasterPassword) {
            // Here the stored user takes the server's wallets, security account and data, and is
            // marked for restore before saving.
            AuthCorePersist.clearEncryptLocalKey()
            userInfo.securityAccount = data.securityAccount
            userInfo.wallets = data.wallets
            userInfo.update(data)
            userInfo.masterPwdNeedRestore = true
            AuthCorePersist.saveUserInfo(userInfo)
            return SyncUserInfoStatus.MASTER_PASSWORD_CHANGED
        }
        // On the normal path only the security account is replaced, and the local wallets stay as
        // they were.
        userInfo.securityAccount = data.securityAccount
        AuthCorePersist.saveUserInfo(userInfo)

        return SyncUserInfoStatus.SUCCESS
    }

    fun openAccountAndSecurity(context: Context, callback: WebServiceCallback<WebOutput>? = null) {
        openWebPath(context, WebPath.Security, callback)
    }

    internal fun accountMasterPwdDesc(context: Context, callback: WebServiceCallback<WebOutput>? = null) {
        openWebPath(context, WebPath.MasterPwdDesc, callback)
    }

    /**
     * With no stored user, failure is reported with code 8005 and no screen opens. If callback is
     * null, nothing is reported at all.
     */
    private fun openWebPath(context: Context, path: WebPath, callback: WebServiceCallback<WebOutput>?) {
        val userInfo = AuthCorePersist.getUserData()
        if (userInfo == null) {
            callback?.failure(ErrorInfo("wallet not connected", 8005))
            return
        }
        val intent = AccountActivity.createIntent(context, path, callback)
        context.startActivity(intent)
    }

    /**
     * Held only in memory with a default of false, so it resets when the process restarts.
     */
    private var blindEnable = false

    @JvmStatic
    suspend fun ParticleNetwork.getSmartAccount(): SmartAccountInfo? {
        if (!chainInfo.isSupportedERC4337) {
            return null
        }
        evm.getAddress()?.let {
            return ParticleNetwork.getAAService().getSmartAccount(it)
        }

        return null
    }

    @JvmStatic
    fun openBuy(
        activity: Activity,
        walletAddress: String? = null,
        amount: Int? = null,
        fiatCoin: String? = null,
        cryptoCoin: String? = null,
        fixFiatCoin: Boolean = false,
        fixFiatAmt: Boolean = false,
        fixCryptoCoin: Boolean = false,
        theme: String? = null,
        language: String? = null,
        chainName: String? = null,
    ) {
        // An explicit walletAddress always wins. A connected user's address is looked up only when
        // none is given, from evm or solana depending on isEvmChain. When not connected and none
        // is given, null is passed on.
        var address: String? = null
        if (isConnected() && walletAddress == null) {
            address = if (ParticleNetwork.getChainInfo().isEvmChain) {
                evm.getAddress()
            } else {
                solana.getAddress()
            }
        }
        ParticleNetwork.openBuy(
            activity,
            walletAddress ?: address,
            amount,
            fiatCoin,
            cryptoCoin,
            fixFiatCoin,
            fixFiatAmt,
            fixCryptoCoin,
            theme,
            language,
            chainName
        )
    }

    @JvmStatic
    fun setBlindEnable(enable: Boolean) {
        blindEnable = enable
    }

    @JvmStatic
    fun getBlindEnable(): Boolean {
        return blindEnable
    }
}
