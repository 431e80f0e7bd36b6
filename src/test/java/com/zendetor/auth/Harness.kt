/*
 * Runs Robolectric tests against one StandInServer per JVM and resets the SDK's configuration and
 * storage before each test. Its helpers advance the main looper until the SDK reaches the awaited
 * state. Callback adapters write results into an Outcome, which tests then wait on. emailLogin and
 * connectedByEmail drive a full email login through the login sheet. The waiting helpers run on
 * the test thread and step the main looper themselves, so results posted to the main thread get
 * delivered while they wait.
 */
package com.zendetor.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.security.EncryptedSharedManager
import com.zendetor.auth.ui.login.AuthCoreLoginFragment
import com.zendetor.base.Env
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.model.LoginType
import com.zendetor.base.model.ResultCallback
import com.zendetor.base.model.SecurityAccountConfig
import com.zendetor.base.model.SecurityAccountConfigPromptSetting
import com.zendetor.base.model.UserInfo
import network.particle.chains.ChainInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** What a callback reported: the value on success, the error on failure. */
class Outcome<T> {
    /**
     * Written by the callbacks and polled by await. Each callback sets done last, so value or
     * error is already filled in when done is seen.
     */
    @Volatile var value: T? = null
    @Volatile var error: ErrorInfo? = null
    @Volatile var done = false
}

/**
 * Plays the host app: the stand-in servers in-process, the base library initialized against them,
 * storage wiped before each test, and the main looper driven while the SDK works.
 */
abstract class SdkTest {

    companion object {
        lateinit var server: StandInServer
        lateinit var serverUrl: String

        /**
         * Runs before each test class. The isInitialized check keeps later classes on the same
         * server and URL.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // one server for the whole run: the SDK keeps the address it read first
            if (::server.isInitialized) return
            server = StandInServer()
            serverUrl = server.start()
            // Stopped only when the JVM exits, because the server outlives each test class.
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
        }
    }

    /**
     * Set by emailLogin, so a test can still reach the login activity after that call returns.
     */
    var lastLoginActivity: FragmentActivity? = null

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun initHost() {
        Utils.init(app)
        // Utilities and encrypted storage are set up, and the manifest metadata is in place,
        // before ParticleNetwork.init runs.
        EncryptedSharedManager.initialize(app)
        // the project ids a host app declares in its manifest
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            android.os.Bundle().apply {
                putString("zendetor.project_id", "test-project")
                putString("zendetor.project_client_key", "test-client-key")
                putString("zendetor.project_app_uuid", "test-app")
            }
        ParticleNetwork.init(app, Env.DEV, ChainInfo.Ethereum)
        // Both prompt settings start at NONE. A test that needs prompts calls setPrompt again.
        setPrompt(SecurityAccountConfigPromptSetting.NONE.value, SecurityAccountConfigPromptSetting.NONE.value)
        // Logging out and clearing SPUtils removes any user or preference that an earlier test
        // left behind.
        AuthCorePersist.logout()
        SPUtils.getInstance().clear()
    }

    /**
     * The config is built with whenSign first and whenLogin second, the reverse of this method's
     * parameter order.
     */
    fun setPrompt(whenLogin: Int, whenSign: Int) =
        ParticleNetwork.setSecurityAccountConfig(SecurityAccountConfig(whenSign, whenLogin))

    /** Runs the main looper (and its clock) until [cond] holds. */
    fun await(what: String, timeoutMs: Long = 30_000, cond: () -> Boolean) {
        // The deadline uses wall time. Each round advances the looper's clock by 50 ms and sleeps
        // 10 ms of real time, which gives background threads time to post their results.
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // check throws IllegalStateException with the waited-for description, which fails the
            // test.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Waits for the SDK to start an activity of [type] and brings it up as Android would. */
    fun <A : Activity> launched(type: Class<A>): ActivityController<A> {
        var intent: Intent? = null
        await("start of ${type.simpleName}") {
            // An intent is kept only if it targets type. Any other intent is taken off the queue
            // and dropped. The elvis keeps a match found in an earlier round.
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == type.name } ?: intent
            intent != null
        }
        // setup takes the activity through create, start, postCreate, resume and visible, using
        // the captured intent.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** A user's tap: the SDK's buttons drop taps that come within a second of the last one. */
    fun tap(view: android.view.View) {
        // Advancing 1100 ms of looper time puts this tap outside the one-second window of the
        // previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    /**
     * Each round idles the looper so pending fragment transactions commit. A sheet counts only
     * once its view exists, which means its binding has been set.
     */
    inline fun <reified F : Fragment> FragmentActivity.sheet(): F {
        var found: F? = null
        await("sheet ${F::class.java.simpleName}") {
            shadowOf(Looper.getMainLooper()).idle()
            found = supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()
            found?.view != null
        }
        return found!!
    }

    /**
     * Records into the given Outcome and marks it done. A second report overwrites the first.
     */
    fun <T> serviceCallback(outcome: Outcome<T>) = object : AuthCoreServiceCallback<T> {
        override fun success(output: T) {
            outcome.value = output; outcome.done = true
        }

        override fun failure(errMsg: ErrorInfo) {
            outcome.error = errMsg; outcome.done = true
        }
    }

    fun masterPwdCallback(outcome: Outcome<Boolean>) = object : MasterPwdServiceCallback {
        override fun success() {
            outcome.value = true; outcome.done = true
        }

        override fun failure(errMsg: ErrorInfo) {
            outcome.error = errMsg; outcome.done = true
        }
    }

    fun resultCallback(outcome: Outcome<Boolean>) = object : ResultCallback {
        override fun success() {
            outcome.value = true; outcome.done = true
        }

        override fun failure(errorInfo: ErrorInfo) {
            // Unlike the other adapters, failure here also sets value to false.
            outcome.value = false; outcome.error = errorInfo; outcome.done = true
        }
    }

    /**
     * Returns the same Outcome, so a call can chain straight to value or error.
     */
    fun <T> Outcome<T>.await(what: String): Outcome<T> = also { await(what) { done } }

    /** Email login through the login sheet, as a user types it; returns the login's outcome. */
    fun emailLogin(email: String, code: ((String) -> String)? = null): Outcome<UserInfo> {
        val outcome = Outcome<UserInfo>()
        // connect starts the login activity, and launched waits for that start.
        AuthCore.connect(LoginType.EMAIL, loginCallback = serviceCallback(outcome))
        val activity = launched(com.zendetor.auth.ui.login.AuthCoreLoginActivity::class.java).get()
        lastLoginActivity = activity
        val sheet = activity.sheet<AuthCoreLoginFragment>()
        val binding = sheet.binding
        binding.etPhoneOrEmail.setText(email)
        tap(binding.mcvSend)
        // The code is read from the server's record for this address.
        await("code for $email") { server.lastCode(email) != null }
        val sent = server.lastCode(email)!!
        await("code step") { binding.etCode.isShown }
        // code lets a test enter something other than the sent code. No tap follows the text, so
        // the sheet acts on the typed code. The outcome is returned unfinished for the caller to
        // await.
        binding.etCode.setText(code?.invoke(sent) ?: sent)
        return outcome
    }

    /** What the account page does when the user sets a payment password. */
    fun setPaymentPasswordOnServer(password: String) {
        val c = URL("$serverUrl/security/payments/password").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // Uses the stored user's token. A login must have completed first, or the !! fails.
        c.setRequestProperty("Authorization", "Bearer ${AuthCorePersist.getUserData()!!.token}")
        c.outputStream.use { it.write("password=$password".toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    /**
     * nanoTime makes the default address different on each call, so every call logs in a fresh
     * user.
     */
    fun connectedByEmail(email: String = "user${System.nanoTime()}@example.com"): UserInfo {
        val outcome = emailLogin(email).await("email login")
        // When value is null, the error's message, if there is one, becomes the assertion message.
        assertNotNull(outcome.error?.message, outcome.value)
        return outcome.value!!
    }
}
