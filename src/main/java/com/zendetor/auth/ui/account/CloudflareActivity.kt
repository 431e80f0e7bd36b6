/*
 * Loads a captcha page in a WebView and turns its result into a send-code request or a
 * cancellation. The bridge accepts only a message of type captcha that carries a token. On the
 * main thread it then stores the token, calls AuthCore.sendCode with it and finishes. onDestroy
 * checks that same field: a null token means the page closed without one, and
 * AuthCore.sendCodeFailed reports the user-cancel error.
 */
package com.zendetor.auth.ui.account

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.JsonParser
import com.partice.theme.ParticleTheme
import com.zendetor.auth.AuthCore
import com.zendetor.auth.R
import com.zendetor.auth.data.sendCodeUserCancelError
import com.zendetor.auth.databinding.AcActivityCloudflareBinding
import com.zendetor.auth.ui.base.activity.BaseActivity
import com.zendetor.base.ParticleNetwork

/**
 * The captcha page shown before a code is sent to a phone. The page hands its token through the
 * JavaScript object AuthCoreBridge as {"type":"captcha","token":"..."}; the code request then goes
 * out with it. Closing the page without a token fails the request as cancelled by the user.
 */
class CloudflareActivity : BaseActivity<AcActivityCloudflareBinding>(R.layout.ac_activity_cloudflare) {

    companion object {
        private const val defaultCaptchaUrl = "https://auth.sdk-vendor.example"

        /**
         * No callback is stored here; the outcome goes through AuthCore instead.
         */
        fun createIntent(context: Context, path: WebPath): Intent {
            return Intent(context, CloudflareActivity::class.java).apply {
                putExtra("path", path)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    /**
     * Set only on the main thread by the bridge. It both blocks a second send and tells onDestroy
     * not to report a cancel.
     */
    private var token: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        ParticleTheme.getTheme()?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        // Picks the loading animation that matches the mode ParticleNetwork reports.
        if (ParticleNetwork.isDarkMode()) {
            binding.lottieLoading.setAnimation(com.zendetor.base.R.raw.loading_dark)
        } else {
            binding.lottieLoading.setAnimation(com.zendetor.base.R.raw.loading_light)
        }
        // Tapping the dimmed area around the page closes it.
        binding.root.setOnClickListener { finish() }
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            addJavascriptInterface(Bridge(), "AuthCoreBridge")
            webViewClient = object : WebViewClient() {
                // Both loading indicators are hidden together once the page finishes loading.
                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.progressBar.visibility = View.GONE
                    binding.lottieLoading.visibility = View.GONE
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    binding.progressBar.progress = newProgress
                }
            }
            // The captcha path is appended to whatever ParticleNetwork.serverUrl returns for the
            // default address.
            loadUrl(ParticleNetwork.serverUrl(defaultCaptchaUrl) + "/captcha")
        }
    }

    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
        // Checked however the page closed, whether by a tap outside, the back button or any other
        // finish without a token.
        if (token == null) {
            AuthCore.sendCodeFailed(sendCodeUserCancelError)
        }
    }

    private inner class Bridge {
        @JavascriptInterface
        fun postMessage(json: String) {
            val message = JsonParser.parseString(json).asJsonObject
            // Other message types, and messages without a token, are dropped on the bridge thread
            // and leave the page open.
            if (message.get("type")?.asString != "captcha") return
            val captchaToken = message.get("token")?.asString ?: return
            runOnUiThread {
                // Checked on the main thread, so two quick captcha messages cannot both send a
                // code; the second is ignored.
                if (token != null) return@runOnUiThread
                token = captchaToken
                // The token is set before finish, so the onDestroy that follows does not also
                // report a cancel.
                AuthCore.sendCode(captchaToken)
                finish()
            }
        }
    }
}
