/*
 * Runs a web login flow. On creation it closes at once unless the SDK is initialized; otherwise it
 * shows a loading animation matched to the theme and passes a result launcher to
 * WebService.loginWeb. The flow ends in one of two ways: a redirect arrives through onNewIntent
 * and its URI goes to WebService.setResultUri, or the user returns to this screen and onResume may
 * report a cancel through WebService.webClosed. The launcher must be registered before loginWeb
 * runs.
 */
package com.zendetor.auth.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.ImmersionBar
import com.zendetor.auth.R
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.auth.data.userCancelError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils

@Keep
class AuthCoreWebActivity : AppCompatActivity() {

    /**
     * Set when a redirect arrives, so that onResume skips reporting a cancel.
     */
    private var isNewIntent = false
    /**
     * Becomes true after the activity restarts from stopped, which is one sign that the user came
     * back from the web flow.
     */
    private var isRestart = false
    private var isActivityResult = false

    /**
     * Registered in setObserver, which onCreate calls before loginWeb uses the launcher.
     */
    private lateinit var launcherResult: ActivityResultLauncher<Intent>
    /**
     * The background tap handler reads this, so taps close the page only while it is resumed.
     */
    var isOnResume = false

    companion object {
        private const val key = "key"

        fun createIntent(context: Context): Intent {
            return Intent(context, AuthCoreWebActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_activity_web)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .init()
        setObserver()
        LogUtils.d("onCreate", intent.extras, intent.data)

        val lottie = findViewById<LottieAnimationView>(R.id.lottieLoading)

        if (ParticleNetwork.isDarkMode().not()) {
            lottie.setAnimation(com.zendetor.base.R.raw.loading_light)
        } else {
            lottie.setAnimation(com.zendetor.base.R.raw.loading_dark)
        }

        try {
            if (ParticleNetwork.isSdkInitialized().not()) {
                finish()
                return
            }
            val rlMain = findViewById<RelativeLayout>(R.id.rlMain)
            // Tapping the background closes the page only after the initial delay
            lifecycleScope.launch {
                delay(3000)
            }.invokeOnCompletion {
                rlMain.setOnClickListener { if (isOnResume) finish() }
            }

            WebService.loginWeb(this, launcherResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun delayRun(action: () -> Unit) {
        lifecycleScope.launch {
            delay(1)
            action()
        }
    }

    private fun setObserver() {
        launcherResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                isActivityResult = true
                LogUtils.d("onActivityResult", it.resultCode, it.data)
            }
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.d("onRestart")
        isRestart = true
    }

    override fun onResume() {
        super.onResume()
        isOnResume = true
        LogUtils.d(
            "onResume",
            "isRestart:$isRestart, isNewIntent:$isNewIntent, isActivityResult:$isActivityResult,isFinishing:$isFinishing"
        )
        // On this ROM, onResume never reports a cancel.
        if (RomUtils.isVivo()) {
            return
        }
        // Returning to this page without a result means the user cancelled the web flow
        lifecycleScope.launch {
            // The pause gives a pending onNewIntent time to set its flag first. Example: a restart
            // with no redirect and no finish reports a cancel, while a first resume with no
            // restart and no result does nothing.
            delay(300)
            if (isNewIntent || (isRestart.not() && isActivityResult.not()) || isFinishing) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                WebService.webClosed(userCancelError.code)
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isOnResume = false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d("onNewIntent", intent.data)
        // A URI containing this substring closes the page without storing a result.
        if (intent.data != null && intent.data.toString().contains("binance")) {
            finish()
            return
        }
        isNewIntent = true
        // The URI is handed on before finish so that the waiting flow receives it.
        WebService.setResultUri(intent.data)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the launcher registered during onCreate.
        launcherResult.unregister()
    }
}
