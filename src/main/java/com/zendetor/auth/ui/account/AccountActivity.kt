/*
 * Shows one of two web pages, chosen by a WebPath extra, in a WebView and relays what the page
 * reports. createIntent stores the caller's callback in the companion and puts the path in the
 * Intent. onCreate turns that path and a fresh random key into a URL through UrlUtils, then loads
 * it with a JavaScript bridge registered. Bridge messages arrive off the main thread and are
 * handled on it. finish and onDestroy both run reportClosed, which clears the shared callback
 * before invoking it.
 */
package com.zendetor.auth.ui.account

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.JsonParser
import com.partice.theme.ParticleTheme
import com.zendetor.auth.R
import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.data.event.PaymentPwdChangedEvent
import com.zendetor.auth.databinding.AcActivityAccountBinding
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.base.activity.BaseActivity
import com.zendetor.auth.utils.UrlUtils
import com.zendetor.base.data.WebOutput
import com.zendetor.base.data.WebServiceCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.security.SecureRandom

/**
 * The account and security web page of the connected user. The page talks back through the
 * JavaScript object AuthCoreBridge: {"type":"paymentPasswordChanged"} refreshes the stored user's
 * security account from the server, then posts PaymentPwdChangedEvent; {"type":"close"} closes the
 * page. The callback hears once, when the page closes.
 */
class AccountActivity : BaseActivity<AcActivityAccountBinding>(R.layout.ac_activity_account) {

    companion object {
        /**
         * Callback of the page being opened; a later createIntent replaces it.
         */
        private var callback: WebServiceCallback<WebOutput>? = null

        /**
         * The callback is stored before the Intent is returned, so it is in place when the page
         * later closes. Passing null means no one is told of the close.
         */
        fun createIntent(
            context: Context,
            path: WebPath,
            callback: WebServiceCallback<WebOutput>?
        ): Intent {
            this.callback = callback
            return Intent(context, AccountActivity::class.java).apply {
                putExtra("path", path)
                // A non-Activity context, such as the application, has no task to launch into, so
                // NEW_TASK is added for that case.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }

        private fun randomKey(): String {
            val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            val random = SecureRandom()
            // 32 draws, each an index from 0 to 61 into the 62-character alphabet.
            return (1..32).map { chars[random.nextInt(chars.length)] }.joinToString("")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate, so it is in place before any view is
        // inflated.
        ParticleTheme.getTheme()?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        // Throws if the extra is missing or of another type, so the Intent has to come from
        // createIntent.
        val path = intent.getSerializableExtra("path") as WebPath
        // A new key is made on every creation, recreation included; here it goes only into the
        // URL.
        val secretKey = randomKey()
        val url = when (path) {
            WebPath.Security -> UrlUtils.buildAccountSecurity(secretKey)
            WebPath.MasterPwdDesc -> UrlUtils.buildMasterPwdDesc(secretKey)
        }

        binding.close.setOnClickListener { finish() }
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Registered before loadUrl, so the object is present when the page's scripts run.
            addJavascriptInterface(Bridge(), "AuthCoreBridge")
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    binding.progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.progressBar.visibility = View.GONE
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    binding.progressBar.progress = newProgress
                }
            }
            loadUrl(url.toString())
        }
    }

    /**
     * Reports first, while the callback is still set; the later onDestroy call then finds it
     * cleared.
     */
    override fun finish() {
        reportClosed()
        super.finish()
    }

    override fun onDestroy() {
        reportClosed()
        // The WebView is destroyed after the close has been reported and before super.onDestroy.
        binding.webView.destroy()
        super.onDestroy()
    }

    private fun reportClosed() {
        // Clearing the static field before the call means a second call, such as finish followed
        // by onDestroy, reports nothing.
        val cb = callback ?: return
        callback = null
        cb.success(WebOutput())
    }

    private inner class Bridge {
        @JavascriptInterface
        fun postMessage(json: String) {
            // Runs on a WebView thread, not the main thread. Malformed JSON or a non-object throws
            // here; a missing type leaves type null, so no branch matches.
            val type = JsonParser.parseString(json).asJsonObject.get("type")?.asString
            // Moves handling to the main thread, where finish and the activity's lifecycle
            // callbacks run.
            runOnUiThread {
                when (type) {
                    "paymentPasswordChanged" -> CoroutineScope(Dispatchers.IO).launch {
                        // Not tied to the page: the refresh outlives it when "close" follows at once.
                        try {
                            // A null user throws here and lands in the catch, so the event below
                            // is still posted though nothing was saved.
                            val userData = AuthCorePersist.getUserData()!!
                            userData.securityAccount = ParticleApi.syncUserInfo(userData.uuid).securityAccount
                            AuthCorePersist.saveUserInfo(userData)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Posted whether or not the sync succeeded, so receiving it does not mean
                        // the new security account was stored.
                        EventBus.getDefault().post(PaymentPwdChangedEvent())
                    }
                    "close" -> finish()
                }
            }
        }
    }
}
