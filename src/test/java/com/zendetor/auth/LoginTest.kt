/*
 * Tests the login flows against StandInServer: email code, phone code behind a captcha page, JWT,
 * social login through the browser, and the ways each can be cancelled. Each test plays the user
 * with the harness helpers and feeds in codes and tokens read back from the server. It then checks
 * the callback's Outcome and AuthCore's connected state. The closing tests depend on a dismissed
 * sheet finishing the login activity, and they assert that the pending login then fails with a
 * specific error code.
 */
package com.zendetor.auth

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import com.zendetor.auth.controller.AuthCoreWebActivity
import com.zendetor.auth.data.userCancelError
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.account.CloudflareActivity
import com.zendetor.auth.ui.login.AuthCoreLoginActivity
import com.zendetor.auth.ui.login.AuthCoreLoginFragment
import com.zendetor.auth.ui.login.adapter.SupportLoginTypeAdapter
import com.zendetor.base.model.LoginType
import com.zendetor.base.model.SocialLoginType
import com.zendetor.base.model.SupportLoginType
import com.zendetor.base.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : SdkTest() {

    @Test
    fun emailLoginCreatesTheWalletsAndReportsTheUser() {
        val user = connectedByEmail("alice@example.com")
        assertEquals("alice@example.com", user.email)
        assertTrue(AuthCore.isConnected())
        // The stored user data holds the wallet that is decrypted below.
        val data = AuthCorePersist.getUserData()!!
        val address = AuthCore.evm.getAddress()!!
        assertTrue(address.startsWith("0x"))
        // the uploaded wallet decrypts again through the key service to the same address
        val key = kotlinx.coroutines.runBlocking { WalletManager.decryptWallet(data, data.evmWallet) }
        val pub = org.web3j.utils.Numeric.toHexString(com.zendetor.mpc.Ecdsa.from(key).pub())
        // The address is rebuilt from the decrypted key's public key. Keys.getAddress returns
        // lowercase hex without 0x, so the reported address is lowercased and prefixed before the
        // compare.
        assertEquals(address.lowercase(), "0x" + org.web3j.crypto.Keys.getAddress(pub))
    }

    @Test
    fun aWrongCodeKeepsTheSheetAndClosingItReportsTheServerError() {
        // The lambda always enters a code other than the sent one: "111111" when the server sent
        // "000000", otherwise "000000".
        val outcome = emailLogin("bob@example.com") { code -> if (code == "000000") "111111" else "000000" }
        val activity = launchedSheetActivity
        await("error shown") { activity.sheet<AuthCoreLoginFragment>().binding.tvErrorMsg2.text.isNotEmpty() }
        // A wrong code leaves the login open, with no callback yet and nothing connected.
        assertFalse(outcome.done)
        assertFalse(AuthCore.isConnected())
        activity.sheet<AuthCoreLoginFragment>().dismiss()
        outcome.await("login outcome")
        // Dismissing the sheet ends the login with the error code kept from the failed
        // verification, not a cancel.
        assertEquals(40002, outcome.error!!.code)
    }

    @Test
    fun phoneLoginPassesTheCaptchaPage() {
        val outcome = Outcome<UserInfo>()
        AuthCore.connect(LoginType.PHONE, loginCallback = serviceCallback(outcome))
        val sheet = launched(AuthCoreLoginActivity::class.java).get().sheet<AuthCoreLoginFragment>()
        // the row of the other login types (email and the social providers) shows an icon for each
        val row = sheet.binding.recyclerView
        assertEquals(10, row.adapter!!.itemCount)
        // Waits until every bound row shows an icon with a positive width, so each icon has been
        // loaded.
        await("login type icons") {
            row.childCount > 0 && (0 until row.childCount).all {
                (row.getChildAt(it).findViewById<ImageView>(R.id.ivIcon).drawable?.intrinsicWidth ?: 0) > 0
            }
        }
        // The number is typed without a country prefix. The server records the code under
        // "+12025550100", which shows the SDK adds the prefix.
        sheet.binding.etPhoneOrEmail.setText("2025550100")
        tap(sheet.binding.mcvSend)
        // the captcha page: the user ticks the box, the page asks the server for a token and hands it on
        val captcha = launched(CloudflareActivity::class.java).get()
        // The test does the page's work over HTTP. It reads the value of the element with id
        // "challenge", then exchanges that value for a token.
        val page = URL("$serverUrl/captcha").readText()
        val challenge = page.substringAfter("id=\"challenge\" value=\"").substringBefore("\"")
        val token = post("/captcha/verify", "challenge=$challenge").substringAfter("\"token\":\"").substringBefore("\"")
        val bridge = shadowOf(captcha.findViewById<WebView>(R.id.webView)).getJavascriptInterface("AuthCoreBridge")
        // The token goes in through the interface the page registered as AuthCoreBridge.
        // postMessage is called by reflection with accessibility forced, with the same JSON the
        // page's script would send.
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, """{"type":"captcha","token":"$token"}""")
        await("sms code") { server.lastCode("+12025550100") != null }
        await("code step") { sheet.binding.etCode.isShown }
        sheet.binding.etCode.setText(server.lastCode("+12025550100"))
        assertEquals("+12025550100", outcome.await("phone login").value!!.phone)
    }

    @Test
    fun closingTheCaptchaPageCancelsTheCode() {
        val outcome = Outcome<UserInfo>()
        AuthCore.connect(LoginType.PHONE, loginCallback = serviceCallback(outcome))
        val sheet = launched(AuthCoreLoginActivity::class.java).get().sheet<AuthCoreLoginFragment>()
        sheet.binding.etPhoneOrEmail.setText("2025550101")
        tap(sheet.binding.mcvSend)
        // Closes the captcha page without a token by taking its activity through pause, stop and
        // destroy.
        launched(CloudflareActivity::class.java).pause().stop().destroy()
        await("inline error") { sheet.binding.tvErrorMsg1.text.isNotEmpty() }
        sheet.dismiss()
        // The failure carries sendCodeUserCancelError's code. The server never recorded a code for
        // the number, so no SMS was sent.
        assertEquals(sendCodeUserCancel, outcome.await("cancel").error!!.code)
        assertNull(server.lastCode("+12025550101"))
    }

    @Test
    fun jwtLoginCreatesTheWalletsOfTheTokensUser() {
        val outcome = Outcome<UserInfo>()
        // server.jwt issues a token for the given id. This connect overload runs without the login
        // sheet.
        AuthCore.connect(server.jwt("jwt-user-7"), serviceCallback(outcome))
        assertEquals("jwt-user-7", outcome.await("jwt login").value!!.jwtId)
        assertTrue(AuthCore.evm.getAddress()!!.startsWith("0x"))

        val bad = Outcome<UserInfo>()
        // The last two characters of the token are replaced. The test checks the failure code the
        // SDK reports for the tampered token.
        AuthCore.connect(server.jwt("x").dropLast(2) + "AA", serviceCallback(bad))
        assertEquals(40004, bad.await("bad jwt").error!!.code)
    }

    @Test
    fun socialLoginGoesThroughTheBrowserAndBack() {
        val outcome = Outcome<UserInfo>()
        AuthCore.connect(SocialLoginType.GOOGLE, null, serviceCallback(outcome))
        val web = launched(AuthCoreWebActivity::class.java)
        var browser: Intent? = null
        await("browser") {
            // Waits for the ACTION_VIEW intent that opens the provider's page, and ignores any
            // other started intent.
            browser = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } ?: browser
            browser != null
        }
        // the user signs in on the provider's page, which redirects back to the app
        val state = Uri.parse(browser!!.dataString).getQueryParameter("state")
        val back = redirectOf("/oauth/approve?state=$state&account=carol@gmail.com")
        // newIntent delivers the redirect to the running web activity, as a return from the
        // browser would.
        web.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        outcome.await("social login")
        assertNull(outcome.error)
        assertTrue(AuthCore.isConnected())
        assertTrue(AuthCore.evm.getAddress()!!.startsWith("0x"))
    }

    @Test
    fun aSocialLoginLeftInTheBrowserIsReportedWhenTheSheetCloses() {
        val outcome = Outcome<UserInfo>()
        AuthCore.connect(LoginType.EMAIL, loginCallback = serviceCallback(outcome))
        val host = launched(AuthCoreLoginActivity::class.java)
        // the screen turns: one sheet comes back and the login still waits
        host.recreate()
        assertEquals(1, host.get().supportFragmentManager.fragments.filterIsInstance<AuthCoreLoginFragment>().size)
        assertFalse(outcome.done)
        val row = host.get().sheet<AuthCoreLoginFragment>().binding.recyclerView
        val adapter = row.adapter as SupportLoginTypeAdapter
        await("login types") { row.childCount > 0 }
        // Clicks the Google entry, found by its position in the adapter's data.
        row.findViewHolderForAdapterPosition(adapter.data.indexOf(SupportLoginType.GOOGLE))!!.itemView.performClick()
        // the user comes back from the browser without signing in: another way can still be tried
        val web = launched(AuthCoreWebActivity::class.java).pause().stop().restart().resume()
        await("web page closed") { web.get().isFinishing }
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the web page alone does not end the login.
        assertFalse(outcome.done)
        host.get().sheet<AuthCoreLoginFragment>().dismiss()
        // Only dismissing the sheet reports userCancelError.
        assertEquals(userCancelError.code, outcome.await("closed").error!!.code)
    }

    /**
     * The expected code is read from the SDK's own error value, so the test follows that value
     * rather than a copied number.
     */
    private val sendCodeUserCancel = com.zendetor.auth.data.sendCodeUserCancelError.code

    /**
     * Valid only after emailLogin has run. Otherwise the !! fails.
     */
    private val launchedSheetActivity get() = lastLoginActivity!!

    /**
     * Sends a form POST and returns the body as text. An error status makes inputStream throw,
     * which fails the test.
     */
    private fun post(path: String, form: String): String {
        val c = URL(serverUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /**
     * With redirects turned off, the target is read from the Location header instead of being
     * followed.
     */
    private fun redirectOf(path: String): String {
        val c = URL(serverUrl + path).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        return c.getHeaderField("Location")
    }
}
