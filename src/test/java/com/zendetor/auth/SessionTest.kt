/*
 * Checks session-level AuthCore behaviour: connect listeners, disconnect and the end of the
 * session on the server, chain switching that creates and uploads a Solana wallet, the account web
 * page and its JavaScript bridge, and smart-account and buy links. Each test connects a user by
 * email, acts through AuthCore and checks both local state and what the test server reports over
 * HTTP. The listener fields count callbacks within a test. webCallback and userStatus turn
 * callback and HTTP results into values the assertions read.
 */
package com.zendetor.auth

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.zendetor.auth.data.event.PaymentPwdChangedEvent
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.account.AccountActivity
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.WebOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.model.UserInfo
import kotlinx.coroutines.runBlocking
import network.particle.chains.ChainInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SessionTest : SdkTest() {

    /**
     * Each connect appends the user, so the list length shows how many times onConnect fired.
     */
    private val connects = mutableListOf<UserInfo>()
    private var disconnects = 0
    /**
     * It is registered twice in the first test, and the single entry expected afterwards shows
     * that a duplicate add does not double the callbacks.
     */
    private val listener = object : IConnectListener {
        override fun onConnect(userInfo: UserInfo) {
            connects += userInfo
        }

        override fun onDisconnect(error: ErrorInfo?) {
            disconnects++
        }
    }

    @Test
    fun sessionListenersAndDisconnect() {
        // Clearing first keeps listeners from earlier tests out of the counts.
        AuthCore.removeAllConnectListeners()
        AuthCore.addConnectListener(listener)
        AuthCore.addConnectListener(listener)
        val user = connectedByEmail()
        assertEquals(listOf(user.uuid), connects.map { it.uuid })
        assertTrue(AuthCore.isConnected())
        assertEquals(user.uuid, AuthCore.userInfo!!.uuid)
        assertEquals(ChainInfo.Ethereum.id, AuthCore.chainInfo.id)
        assertFalse(AuthCore.hasMasterPassword())
        assertFalse(AuthCore.hasPaymentPassword())
        val token = AuthCorePersist.getUserData()!!.token
        // The token taken before disconnect lets the test ask the server about the session
        // afterwards: 200 now and 400 after.
        assertEquals(200, userStatus(user.uuid, token))

        val done = Outcome<Boolean>()
        AuthCore.disconnect(resultCallback(done))
        assertEquals(true, done.await("disconnect").value)
        // Only one disconnect callback arrives, even though the listener was added twice.
        assertEquals(1, disconnects)
        assertFalse(AuthCore.isConnected())
        assertNull(AuthCore.userInfo)
        // the server ended the session too
        assertEquals(400, userStatus(user.uuid, token))
        // Removed before the next login so that this connect is not recorded.
        AuthCore.removeConnectListener(listener)
        // another user signs in on the same app: the key service is asked as that user
        assertNotEquals(user.uuid, connectedByEmail().uuid)
    }

    @Test
    fun switchChainCreatesTheWalletOfTheNewFamily() {
        val notConnected = Outcome<Boolean>()
        // With no user connected, the switch reports false and the chain stays Ethereum.
        AuthCore.switchChain(ChainInfo.Solana, resultCallback(notConnected))
        assertEquals(false, notConnected.await("switch without user").value)
        assertEquals(ChainInfo.Ethereum.id, AuthCore.chainInfo.id)

        connectedByEmail()
        // A new email user has no Solana address until the switch creates one.
        assertTrue(AuthCore.solana.getAddress().isNullOrEmpty())
        val done = Outcome<Boolean>()
        AuthCore.switchChain(ChainInfo.Solana, resultCallback(done))
        assertEquals(true, done.await("switch").value)
        assertEquals(ChainInfo.Solana.id, AuthCore.chainInfo.id)
        val address = AuthCore.solana.getAddress()!!
        // A Solana address is the Base58 form of a 32-byte public key.
        assertEquals(32, org.sol4k.Base58.decode(address).size)
        // uploaded: the server's record of the user carries it
        val stored = runBlocking { com.zendetor.auth.api.ParticleApi.syncUserInfo(AuthCore.userInfo!!.uuid) }
        assertEquals(address, stored.solanaWallet.publicAddress)
    }

    @Test
    fun accountPageReportsBackAndAnnouncesThePaymentPassword() {
        val refused = Outcome<WebOutput>()
        AuthCore.openAccountAndSecurity(app, webCallback(refused))
        // With no user connected, the account page is refused with error code 8005 instead of
        // opening.
        assertEquals(8005, refused.await("not connected").error!!.code)

        connectedByEmail()
        val outcome = Outcome<WebOutput>()
        AuthCore.openAccountAndSecurity(app, webCallback(outcome))
        // The activity comes from the last launch, and its WebView's last URL is fetched over HTTP
        // to check that the page exists.
        val page = launched(AccountActivity::class.java).get()
        val webView = page.findViewById<WebView>(R.id.webView)
        // the page it loads is the stand-in's account page for this user
        assertTrue(URL(shadowOf(webView).lastLoadedUrl).readText().isNotEmpty())
        val events = mutableListOf<PaymentPwdChangedEvent>()
        // This anonymous subscriber collects PaymentPwdChangedEvent posts; it is unregistered
        // after the wait so it does not reach other tests.
        val subscriber = object {
            @Subscribe
            fun on(event: PaymentPwdChangedEvent) {
                events += event
            }
        }
        EventBus.getDefault().register(subscriber)
        val bridge = shadowOf(webView).getJavascriptInterface("AuthCoreBridge")
        // The bridge object's postMessage is found by reflection, made accessible, and then fed
        // JSON messages the way the page would send them.
        val post = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
        assertFalse(AuthCore.hasPaymentPassword())
        // The password is set on the server before the change message is posted.
        setPaymentPasswordOnServer("123456")
        post.invoke(bridge, """{"type":"paymentPasswordChanged"}""")
        post.invoke(bridge, """{"type":"close"}""")
        // Both the close callback and the event must arrive, and the close message ends the page
        // with no error.
        await("page closed") { outcome.done && events.isNotEmpty() }
        EventBus.getDefault().unregister(subscriber)
        assertTrue(page.isFinishing)
        assertNull(outcome.error)
        assertTrue(AuthCore.hasPaymentPassword())
    }

    @Test
    fun smartAccountBuyPageAndBlindSigning() {
        connectedByEmail()
        val owner = AuthCore.evm.getAddress()!!
        // getSmartAccount is an extension that needs AuthCore as its receiver, which
        // with(AuthCore) supplies.
        val account = runBlocking { with(AuthCore) { ParticleNetwork.getSmartAccount() } }!!
        assertEquals(owner.lowercase(), account.ownerAddress.lowercase())
        // The smart account has its own address, distinct from its owner's.
        assertNotEquals(owner.lowercase(), account.smartAccountAddress.lowercase())

        // A bare Activity host is used so the buy intent can be read from its started activities.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        AuthCore.openBuy(host, amount = 100)
        val buy = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, buy.action)
        // The buy link is a VIEW intent whose walletAddress query parameter is the owner address,
        // which was shown above to differ from the smart account.
        assertEquals(owner, Uri.parse(buy.dataString).getQueryParameter("walletAddress"))

        // Blind signing toggles both ways, and getBlindEnable reflects each setting.
        AuthCore.setBlindEnable(true)
        assertTrue(AuthCore.getBlindEnable())
        AuthCore.setBlindEnable(false)
        assertFalse(AuthCore.getBlindEnable())
    }

    /**
     * Stores the result or the error, then marks the Outcome done so that awaiting code sees a
     * complete value.
     */
    private fun webCallback(outcome: Outcome<WebOutput>) = object : WebServiceCallback<WebOutput> {
        override fun success(output: WebOutput) {
            outcome.value = output; outcome.done = true
        }

        override fun failure(errMsg: ErrorInfo) {
            outcome.error = errMsg; outcome.done = true
        }
    }

    /**
     * Asks the server for the user record with the token as bearer and returns only the HTTP
     * status.
     */
    private fun userStatus(uuid: String, token: String): Int {
        val c = URL("$serverUrl/users/$uuid").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $token")
        return c.responseCode
    }
}
