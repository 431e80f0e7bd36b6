/*
 * Drives the master-password flows end to end under Robolectric. Each test logs in with a JWT from
 * the test server, starts a flow through AuthCore, and then works the sheet that MasterPwdActivity
 * hosts by filling its fields and tapping its buttons. Results come back through an Outcome that
 * the callbacks fill in and the tests await. After a password is set, the tests drop the locally
 * stored encryption key so that opening the wallet depends on the password alone. They also
 * compare the address derived from the decrypted key with the wallet's address. The host field
 * keeps the last launched activity controller so tests can recreate or destroy it.
 */
package com.zendetor.auth

import android.os.Looper
import com.zendetor.auth.data.SyncUserInfoStatus
import com.zendetor.auth.data.masterPasswordRestoreError
import com.zendetor.auth.data.userCancelError
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.masterpwd.MasterPwdActivity
import com.zendetor.auth.ui.masterpwd.fragment.RestoreMasterPwdFragment
import com.zendetor.auth.ui.masterpwd.fragment.SetMasterPwdFragment
import com.zendetor.base.model.SecurityAccountConfigPromptSetting.ALWAYS
import com.zendetor.base.model.SecurityAccountConfigPromptSetting.FORCE
import com.zendetor.base.model.SecurityAccountConfigPromptSetting.NONE
import com.zendetor.base.model.SecurityAccountConfigPromptSetting.ONCE
import com.zendetor.base.model.UserInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MasterPasswordTest : SdkTest() {

    @Test
    fun setMasterPasswordGuardsTheWalletWithIt() {
        jwtLogin("mp-set").await("login")
        // The address is read before the password is set so it can be matched at the end against
        // the key recovered with the password.
        val address = AuthCore.evm.getAddress()!!
        val done = Outcome<Boolean>()
        AuthCore.setMasterPassword(masterPwdCallback(done))
        val sheet = nextSheet<SetMasterPwdFragment>()
        assertTrue(sheet.binding.llSetMasterPwdStep1.isShown)
        // Step 1 is shown first, and btSetNow moves on to the two entry fields that enterNew
        // fills.
        tap(sheet.binding.btSetNow)
        // Mismatched entries must fill the second error text and leave the flow open, because the
        // Outcome is checked only after a valid pair.
        enterNew(sheet, "secret-1", "secret-2")
        assertTrue(sheet.binding.tvErrorMessage2.text.isNotEmpty())
        // With both fields equal, the five-character password is refused through the first error
        // text instead.
        enterNew(sheet, "12345")
        assertTrue(sheet.binding.tvErrorMessage1.text.isNotEmpty())
        enterNew(sheet, "secret-1")
        // The callback must both arrive and carry true.
        assertTrue(done.await("set").value!!)
        assertTrue(AuthCore.hasMasterPassword())
        // without the local key the wallet opens only with that password, and it is still the user's key
        AuthCorePersist.clearEncryptLocalKey()
        // opens counts a throw from checkAndRecoverMasterPassword as failure, so a wrong password
        // gives false here.
        assertFalse(opens("secret-2"))
        assertTrue(opens("secret-1"))
        // Keys.getAddress yields lowercase hex, so the wallet address is lowercased before
        // comparing.
        assertEquals(address.lowercase(), keyAddress())
        // Syncing afterwards must report SUCCESS rather than a changed-password status.
        assertEquals(SyncUserInfoStatus.SUCCESS, runBlocking { AuthCore.syncUserInfo() })
    }

    @Test
    fun changeMasterPasswordAsksForTheOldOneFirst() {
        jwtLogin("mp-change").await("login")
        // The old password is set directly through the suspend overload, with no sheet, so the
        // test starts at the change flow.
        runBlocking { AuthCore.setMasterPassword("old-secret") }
        val done = Outcome<Boolean>()
        AuthCore.changeMasterPassword(masterPwdCallback(done))
        // Changing begins with the restore sheet, titled for the current password.
        val restore = nextSheet<RestoreMasterPwdFragment>()
        assertEquals(app.getString(R.string.ac_current_master_password), restore.binding.tvTitle.text.toString())
        recoverWith(restore, "not-the-old")
        // A wrong old password leaves an error on the same sheet and the callback unfired.
        await("refused") { restore.binding.tvErrorMessage.text.isNotEmpty() }
        assertFalse(done.done)
        recoverWith(restore, "old-secret")
        // Once the old password is accepted, the set sheet opens directly at step 2 and skips the
        // set-now step.
        val set = nextSheet<SetMasterPwdFragment>()
        assertTrue(set.binding.llSetMasterPwdStep2.isShown)
        enterNew(set, "new-secret")
        assertTrue(done.await("change").value!!)
        // As in the set test, with the local key cleared only the new password opens the wallet.
        AuthCorePersist.clearEncryptLocalKey()
        assertFalse(opens("old-secret"))
        assertTrue(opens("new-secret"))
    }

    @Test
    fun aPasswordChangedOnAnotherDeviceIsAskedForAndRecovered() {
        // One token is kept so that every login in this test is the same user.
        val jwt = server.jwt("mp-devices")
        jwtLogin(jwt = jwt).await("login on A")
        runBlocking { AuthCore.setMasterPassword("first-secret") }
        // Device A's user data, local key and KMS data key are kept so they can be written back
        // later to return to A.
        val a = AuthCorePersist.getUserData()!!
        val aKey = AuthCorePersist.getLocalKey()!!
        val aKms = AuthCorePersist.getLocalKMSDataKey()!!

        // device B, a fresh install: the login asks for the master password and a wrong one keeps the user out
        AuthCorePersist.logout()
        // This login stays pending while the restore sheet is up, and cancelling the sheet after a
        // wrong password fails it with the restore error code.
        val refused = jwtLogin(jwt = jwt)
        val wrong = nextSheet<RestoreMasterPwdFragment>()
        recoverWith(wrong, "wrong-secret")
        await("refused") { wrong.binding.tvErrorMessage.text.isNotEmpty() }
        // The attempt is ended by cancelling the dialog, not by the close button.
        wrong.requireDialog().cancel()
        assertEquals(masterPasswordRestoreError.code, refused.await("refused login").error!!.code)
        assertFalse(AuthCore.isConnected())
        // A second login with the same token and the right password must reach the same uuid as
        // device A.
        val b = jwtLogin(jwt = jwt)
        recoverWith(nextSheet(), "first-secret")
        assertEquals(a.uuid, b.await("login on B").value!!.uuid)
        // Changing the password from B leaves A's saved copy out of date.
        runBlocking { AuthCore.setMasterPassword("second-secret") }

        // back on device A
        AuthCorePersist.saveUserInfo(a)
        AuthCorePersist.saveLocalKey(aKey)
        AuthCorePersist.saveLocalKMSDataKey(aKms)
        // With A's old data written back, sync reports MASTER_PASSWORD_CHANGED.
        assertEquals(SyncUserInfoStatus.MASTER_PASSWORD_CHANGED, runBlocking { AuthCore.syncUserInfo() })
        val cancelled = Outcome<Boolean>()
        // In this state, setting a password first asks for recovery, and closing that restore
        // sheet fails the call with the user-cancel code.
        AuthCore.setMasterPassword(masterPwdCallback(cancelled))
        tap(nextSheet<RestoreMasterPwdFragment>().binding.close)
        assertEquals(userCancelError.code, cancelled.await("recovery first").error!!.code)
        // Android then ends the finished sheet; the outcome is reported once
        cancelled.done = false
        // done was reset just above so that a second report during pause, stop and destroy would
        // show up; idling the main looper runs any posted work before the check.
        host!!.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(cancelled.done)
        val recovered = Outcome<Boolean>()
        // Recovering with the password set on B brings A back in line, after which sync reports
        // SUCCESS and the decrypted key matches the EVM address.
        AuthCore.recoverWallet(masterPwdCallback(recovered))
        recoverWith(nextSheet(), "second-secret")
        assertTrue(recovered.await("recover").value!!)
        assertEquals(SyncUserInfoStatus.SUCCESS, runBlocking { AuthCore.syncUserInfo() })
        assertEquals(AuthCore.evm.getAddress()!!.lowercase(), keyAddress())
    }

    @Test
    fun onceAsksOnTheFirstLoginOnly() {
        // Under ONCE, the first login opens the set sheet, and btSetLater lets the login finish
        // without a password.
        setPrompt(ONCE.value, NONE.value)
        val first = jwtLogin("mp-once")
        tap(nextSheet<SetMasterPwdFragment>().binding.btSetLater)
        assertNotNull(first.await("first login").value)
        assertFalse(AuthCore.hasMasterPassword())
        disconnect()
        // The second login of the same user completes without starting MasterPwdActivity at all.
        assertNotNull(jwtLogin("mp-once").await("second login").value)
        assertFalse(masterPwdStarted())
    }

    @Test
    fun closingTheSheetCountsAsLaterButUnderForceFailsAndLogsOut() {
        setPrompt(ALWAYS.value, NONE.value)
        // Under ALWAYS, each of the two logins shows a later button, and closing the sheet still
        // connects.
        repeat(2) {
            val login = jwtLogin("mp-always")
            val sheet = nextSheet<SetMasterPwdFragment>()
            assertTrue(sheet.binding.btSetLater.isShown)
            tap(sheet.binding.close)
            assertNotNull(login.await("login $it").value)
            assertTrue(AuthCore.isConnected())
            disconnect()
        }
        // Under FORCE the later button is hidden, and closing the sheet fails the login with the
        // user-cancel code and leaves no session.
        setPrompt(FORCE.value, NONE.value)
        val login = jwtLogin("mp-force")
        val sheet = nextSheet<SetMasterPwdFragment>()
        assertFalse(sheet.binding.btSetLater.isShown)
        tap(sheet.binding.close)
        assertEquals(userCancelError.code, login.await("forced login").error!!.code)
        assertFalse(AuthCore.isConnected())

        // the screen turns: one sheet comes back; a password set there holds though the user
        // goes back during the closing countdown
        val again = jwtLogin("mp-force")
        nextSheet<SetMasterPwdFragment>()
        // After recreate, exactly one SetMasterPwdFragment must be attached, and the rebuild must
        // not have resolved the pending login.
        host!!.recreate()
        assertEquals(1, host!!.get().supportFragmentManager.fragments.filterIsInstance<SetMasterPwdFragment>().size)
        assertFalse(again.done)
        // The sheet is looked up again on the rebuilt activity rather than reusing the reference
        // from before recreate.
        val set = host!!.get().sheet<SetMasterPwdFragment>()
        tap(set.binding.btSetNow)
        enterNew(set, "force-secret")
        // The success panel shows during the countdown, and cancelling the dialog then must still
        // complete the login with the password kept.
        await("countdown") { set.binding.llSetMasterPwdStepSuccess.isShown }
        set.requireDialog().cancel()
        assertNotNull(again.await("forced login with a password").value)
        assertTrue(AuthCore.isConnected() && AuthCore.hasMasterPassword())
    }

    /**
     * jwt defaults to a token minted for user, so a test passes either a user name or a token it
     * reuses across logins; the callback fills the returned Outcome.
     */
    private fun jwtLogin(user: String = "", jwt: String = server.jwt(user)) =
        Outcome<UserInfo>().also { AuthCore.connect(jwt, serviceCallback(it)) }

    /**
     * Holds the controller of the last MasterPwdActivity taken by nextSheet, for recreate and
     * lifecycle steps.
     */
    private var host: ActivityController<MasterPwdActivity>? = null

    /**
     * Takes the MasterPwdActivity launched by the last flow, records its controller in host and
     * returns its sheet of type F.
     */
    private inline fun <reified F : androidx.fragment.app.Fragment> nextSheet(): F =
        launched(MasterPwdActivity::class.java).also { host = it }.get().sheet<F>()

    /**
     * again defaults to pwd, so one argument means matching entries and two arguments give a
     * mismatch.
     */
    private fun enterNew(sheet: SetMasterPwdFragment, pwd: String, again: String = pwd) {
        sheet.binding.etPwd1.setText(pwd)
        sheet.binding.etPwd2.setText(again)
        tap(sheet.binding.btSet)
    }

    private fun recoverWith(sheet: RestoreMasterPwdFragment, pwd: String) {
        sheet.binding.etPwd.setText(pwd)
        tap(sheet.binding.btRestore)
    }

    /**
     * Any exception from the recovery means the wallet did not open; only success or failure is
     * returned.
     */
    private fun opens(pwd: String) = runCatching {
        runBlocking { WalletManager.checkAndRecoverMasterPassword(AuthCorePersist.getUserData()!!, pwd) }
    }.isSuccess

    /**
     * Decrypts the stored EVM wallet, derives its public key and builds a 0x-prefixed lowercase
     * address from it.
     */
    private fun keyAddress(): String {
        val data = AuthCorePersist.getUserData()!!
        val key = runBlocking { WalletManager.decryptWallet(data, data.evmWallet) }
        val pub = org.web3j.utils.Numeric.toHexString(com.zendetor.mpc.Ecdsa.from(key).pub())
        return "0x" + org.web3j.crypto.Keys.getAddress(pub)
    }

    /**
     * Disconnects and waits for the result so the next login starts with no session.
     */
    private fun disconnect() = Outcome<Boolean>().also { AuthCore.disconnect(resultCallback(it)) }.await("disconnect")

    /**
     * Drains every activity start recorded by the shadow application and checks whether any was
     * MasterPwdActivity; draining consumes those records.
     */
    private fun masterPwdStarted() = generateSequence { shadowOf(app).nextStartedActivity }
        .any { it.component?.className == MasterPwdActivity::class.java.name }
}
