/*
 * Runs a browser-based social login in stages that share state held in this singleton. login asks
 * the server for a provider auth URL on an IO coroutine, stores the URL, the provider name and the
 * caller's callback, then starts AuthCoreWebActivity. loginWeb opens the stored URL in a browser.
 * setResultUri decodes the redirect and exchanges it for UserData, and webClosed reports an early
 * close. Because this state is shared, setResultUri depends on an earlier login call, and a new
 * login replaces the stored values of the previous one.
 */
package com.zendetor.auth.controller

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.UserData
import com.zendetor.auth.data.req.SocialLoginRedirectReq
import com.zendetor.auth.data.req.SocialLoginReq
import com.zendetor.auth.data.req.ThirdpartyAuthUrlReq
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.analytics.AnalyticsService
import com.zendetor.base.browser.utils.auth.BrowserUtils
import com.zendetor.base.data.ErrorInfo
import com.zendetor.auth.data.userCancelError
import com.zendetor.base.model.LoginPrompt
import com.zendetor.base.model.SocialLoginType
import com.zendetor.base.utils.GsonUtils
import com.zendetor.base.utils.PrefUtils
import com.zendetor.base.utils.getDefaultBrowserPkg
import com.zendetor.mpc.data.ServerException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import org.p2p.solanaj.utils.crypto.Base64Utils
import java.util.UUID

object WebService {
    var socialLoginUrl: String? = null
    var provider: String? = null
    /**
     * Holds the caller's callback between login and the redirect result; nulling it after
     * reporting keeps a later webClosed from reporting the same login again.
     */
    private var mWebCallback: AuthCoreServiceCallback<Any>? = null

    fun login(
        loginType: SocialLoginType,
        prompt: LoginPrompt? = null,
        loginCallback: AuthCoreServiceCallback<UserData>
    ) {
        AnalyticsService.pageLoginButtonClick()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val appID = ParticleNetwork.getProjectAppUUID()
                // Twitter is requested as "twitterv1" and other types by their toString; the
                // stored value is sent again in SocialLoginReq, so both requests use the same
                // provider name.
                provider = if (loginType == SocialLoginType.TWITTER) {
                    "twitterv1"
                } else {
                    loginType.toString()
                }
                val redirectUrl = "ac" + appID + "://callback"
                val state = UUID.randomUUID().toString()

                // A null prompt and LoginPrompt.None both send an empty string.
                val promptValue =
                    if (prompt == null || prompt.value == LoginPrompt.None.value) "" else prompt.value
                val req = ThirdpartyAuthUrlReq(provider!!, redirectUrl, state, promptValue)
                val resp = ParticleApi.thirdpartyAuthUrl(req)
                socialLoginUrl = resp.authUrl
                // Twitter is routed through an intermediate page that receives the auth parameters encoded
                if (loginType == SocialLoginType.TWITTER) {
                    val data = mutableMapOf<String?, String?>()
                    data["authType"] = "twitter"
                    data["redirectUrl"] = redirectUrl
                    data["thirdpartyAuthUrl"] = socialLoginUrl!!
                    data["state"] = resp.state
                    // The map is serialized to JSON, then Base64-encoded, and becomes the data
                    // query parameter of the intermediate page URL below.
                    val params = Base64Utils.encodeFromString(GsonUtils.toJson(data))
                    socialLoginUrl = ParticleNetwork.serverUrl("https://auth-core.example") + "/oauth.html?data=$params"
                }

                LogUtils.d("url", socialLoginUrl)
                // The unchecked cast lets one field hold callbacks of any type; the success path
                // later passes it a UserData value.
                mWebCallback = loginCallback as AuthCoreServiceCallback<Any>
                val context = ParticleNetwork.getContext()
                val intent = AuthCoreWebActivity.createIntent(context)
                // NEW_TASK is needed because the activity is started from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)


            } catch (e: Exception) {
                e.printStackTrace()
                val message = e.message ?: "an error occurred"
                // Callbacks are posted to the main thread because this block runs on the IO
                // dispatcher; any failure while building the URL is reported with code 10000.
                Handler(Looper.getMainLooper()).post {
                    loginCallback.failure(ErrorInfo(message, 10000))
                }
            }
        }

    }

    fun loginWeb(context: Context, launcherResult: ActivityResultLauncher<Intent>) {
        // Uses the URL stored by login, so login must have finished first.
        val uri: Uri = Uri.parse(socialLoginUrl)
        openAuthUri(context, launcherResult, uri)
    }

    private fun openAuthUri(context: Context, launcherResult: ActivityResultLauncher<Intent>, uri: Uri) {
        LogUtils.d("openAuthUri: $uri")
        val loginPkg = getLoginBrowserPackage()
        LogUtils.d("loginPkg: $loginPkg")
        // The context is cast to AppCompatActivity, so passing any other kind of context throws
        // here.
        BrowserUtils.loadAuthURI(context as AppCompatActivity, launcherResult, uri, loginPkg)
    }

    fun setLoginBrowserPackage() {
        val app: Application = Utils.getApp()
        val currPackage = getDefaultBrowserPkg(app)
        // Saves the current default browser package, which getLoginBrowserPackage reads back; that
        // method returns "unset" if nothing was saved.
        PrefUtils.setSettingString("browser_package", currPackage)
    }

    fun getLoginBrowserPackage(): String {
        return PrefUtils.getSettingString("browser_package", "unset")!!
    }

    fun setResultUri(data: Uri?) {
        try {
            // If the data or the parameter is missing, base64Data is null, the !! throws, and the
            // catch block reports code 10000.
            val base64Data = data?.getQueryParameter("particleThirdpartyParams")
            val dataStr = Base64Utils.decodeToString(base64Data!!)
            val auth = GsonUtils.fromJson(dataStr, SocialLoginRedirectReq::class.java)
            // A cancel flag short-circuits without calling the server.
            if (auth.isCancelByUser) {
                Handler(Looper.getMainLooper()).post {
                    mWebCallback?.failure(userCancelError)
                }
                return
            }

            // A ServerException keeps its own code, and any other exception from the exchange is
            // reported as 5000.
            val handler = CoroutineExceptionHandler { _, exception ->
                LogUtils.d("Auth Service", exception.message)
                Handler(Looper.getMainLooper()).post {
                    mWebCallback?.failure(
                        ErrorInfo(
                            "${exception.message}",
                            if (exception is ServerException) exception.code else 5000
                        )
                    )
                }
            }
            CoroutineScope(Dispatchers.IO + handler).launch {
                // The provider comes from the earlier login call, pairing the code and nonce with
                // the provider that issued them.
                val loginReq = SocialLoginReq(provider!!, auth.nonce, auth.code)
                val userData = ParticleApi.loginWithThirdParty(loginReq)
                Handler(Looper.getMainLooper()).post {
                    mWebCallback?.success(userData)
                    mWebCallback = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.message ?: "an error occurred"
            if (mWebCallback != null) {
                mWebCallback?.failure(ErrorInfo(message, 10000))
            }
            mWebCallback = null
        }

    }

    fun webClosed(code: Int) {
        if (mWebCallback != null) {
            // The code passed in by the caller is forwarded unchanged as the error code.
            mWebCallback?.failure(ErrorInfo("canceled by user", code))
        }
        mWebCallback = null
    }

    interface BuildUriCallback {
        fun success(uri: Uri)
    }
}
