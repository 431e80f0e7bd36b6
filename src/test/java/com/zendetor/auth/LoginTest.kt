package com.zendetor.auth

import com.zendetor.auth.persist.AuthCorePersist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        val data = AuthCorePersist.getUserData()!!
        val address = AuthCore.evm.getAddress()!!
        assertTrue(address.startsWith("0x"))
        // the uploaded wallet decrypts again through the key service to the same address
        val key = kotlinx.coroutines.runBlocking { WalletManager.decryptWallet(data, data.evmWallet) }
        val pub = org.web3j.utils.Numeric.toHexString(com.zendetor.mpc.Ecdsa.from(key).pub())
        assertEquals(address.lowercase(), "0x" + org.web3j.crypto.Keys.getAddress(pub))
    }
}
