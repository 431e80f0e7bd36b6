// Stand-in for the maker's base library (com.zendetor.base), which no registry serves: ParticleNetwork
// keeps the host's settings and the SDK's shared state (context, current chain, project ids,
// appearance, language, country filter, security-account config, AA services) and opens the buy page.
package com.zendetor.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import com.zendetor.base.iaa.AAService
import com.zendetor.base.iaa.IAAService
import com.zendetor.base.iaa.RpcAAService
import com.zendetor.base.model.SecurityAccountConfig
import network.particle.chains.ChainInfo

object ParticleNetwork {

    /** Manifest meta-data names under which the host app gives its project ids. */
    const val META_PROJECT_ID = "zendetor.project_id"
    const val META_PROJECT_CLIENT_KEY = "zendetor.project_client_key"
    const val META_PROJECT_APP_UUID = "zendetor.project_app_uuid"

    private var appContext: Context? = null
    private var env: Env = Env.PRODUCTION
    private var currentChain: ChainInfo = ChainInfo.Ethereum
    private var projectUUID = ""
    private var projectClientID = ""
    private var projectAppUUID = ""
    private var appearance = ThemeEnum.SYSTEM
    private var language = LanguageEnum.SYSTEM
    private var countryFilter: List<String>? = null
    private var securityAccountConfig = SecurityAccountConfig()
    private var aaService: AAService = RpcAAService()
    private var iaaService: IAAService? = null

    /**
     * Address of a server the SDK talks to: the `zendetor.server` system property when it is set
     * (e.g. "http://127.0.0.1:34567", no trailing slash), else [default].
     */
    @JvmStatic
    fun serverUrl(default: String): String {
        val server = System.getProperty("zendetor.server")
        return if (server.isNullOrEmpty()) default else server
    }

    /**
     * Starts the SDK for a host. The project ids are read from the application's meta-data
     * ([META_PROJECT_ID], [META_PROJECT_CLIENT_KEY], [META_PROJECT_APP_UUID]).
     */
    @JvmStatic
    fun init(context: Context, env: Env, chainInfo: ChainInfo) {
        val app = context.applicationContext ?: context
        appContext = app
        this.env = env
        currentChain = chainInfo
        val meta = try {
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        projectUUID = meta?.get(META_PROJECT_ID)?.toString() ?: ""
        projectClientID = meta?.get(META_PROJECT_CLIENT_KEY)?.toString() ?: ""
        projectAppUUID = meta?.get(META_PROJECT_APP_UUID)?.toString() ?: ""
    }

    @JvmStatic
    fun isSdkInitialized(): Boolean = appContext != null

    @JvmStatic
    fun isDebug(): Boolean = env == Env.DEV

    @JvmStatic
    fun getEnv(): Env = env

    @get:JvmName("context")
    val context: Context
        get() = appContext ?: throw IllegalStateException("ParticleNetwork.init has not been called")

    @JvmStatic
    fun getContext(): Context = context

    @get:JvmName("chainInfo")
    val chainInfo: ChainInfo
        get() = currentChain

    @JvmStatic
    fun getChainInfo(): ChainInfo = currentChain

    @JvmStatic
    fun setChainInfo(chainInfo: ChainInfo) {
        currentChain = chainInfo
    }

    @JvmStatic
    fun getChainId(): Long = currentChain.id

    @JvmStatic
    fun getChainName(): String = currentChain.name

    @JvmStatic
    fun isEvmChain(): Boolean = currentChain.isEvmChain

    @JvmStatic
    fun getProjectUUID(): String = projectUUID

    @JvmStatic
    fun getProjectClientID(): String = projectClientID

    @JvmStatic
    fun getProjectAppUUID(): String = projectAppUUID

    @JvmStatic
    fun getAppearence(): ThemeEnum = appearance

    @JvmStatic
    fun setAppearence(theme: ThemeEnum) {
        appearance = theme
    }

    /** DARK and LIGHT are fixed; SYSTEM follows the night mode of the context. */
    @JvmStatic
    fun isDarkMode(): Boolean = when (appearance) {
        ThemeEnum.DARK -> true
        ThemeEnum.LIGHT -> false
        ThemeEnum.SYSTEM -> appContext?.let {
            (it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        } ?: false
    }

    @JvmStatic
    fun getLanguage(): LanguageEnum = language

    @JvmStatic
    fun setLanguage(language: LanguageEnum) {
        this.language = language
    }

    /** ISO country codes the phone login offers; null offers every country. */
    @JvmStatic
    fun getCountryFilter(): List<String>? = countryFilter

    @JvmStatic
    fun setCountryFilter(filter: List<String>?) {
        countryFilter = filter
    }

    @JvmStatic
    fun getSecurityAccountConfig(): SecurityAccountConfig = securityAccountConfig

    @JvmStatic
    fun setSecurityAccountConfig(config: SecurityAccountConfig) {
        securityAccountConfig = config
    }

    @JvmStatic
    fun getAAService(): AAService = aaService

    @JvmStatic
    fun setAAService(service: AAService) {
        aaService = service
    }

    @JvmStatic
    fun isAAModeEnable(): Boolean = aaService.isAAModeEnable()

    @JvmStatic
    fun getIAAService(): IAAService? = iaaService

    @JvmStatic
    fun setBiconomyService(service: IAAService?) {
        iaaService = service
    }

    /**
     * Opens the buy page in the browser. Every argument left null falls back to the current
     * setting (chain, appearance, language); a null address or amount is left out of the page URL.
     */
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
        val uri = Uri.parse(serverUrl("https://ramp.auth-service.example")).buildUpon().apply {
            appendPath("buy")
            appendQueryParameter("network", (chainName ?: currentChain.name).lowercase())
            appendQueryParameter("chainId", currentChain.id.toString())
            walletAddress?.let { appendQueryParameter("walletAddress", it) }
            amount?.let { appendQueryParameter("fiatAmt", it.toString()) }
            fiatCoin?.let { appendQueryParameter("fiatCoin", it) }
            cryptoCoin?.let { appendQueryParameter("cryptoCoin", it) }
            appendQueryParameter("fixFiatCoin", fixFiatCoin.toString())
            appendQueryParameter("fixFiatAmt", fixFiatAmt.toString())
            appendQueryParameter("fixCryptoCoin", fixCryptoCoin.toString())
            appendQueryParameter("theme", theme ?: if (isDarkMode()) "dark" else "light")
            appendQueryParameter("language", language ?: getLanguage().locale.toString())
        }.build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
