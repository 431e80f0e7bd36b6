package com.zendetor.auth.example

import com.zendetor.auth.AuthCore
import com.zendetor.auth.Outcome
import com.zendetor.auth.SdkTest
import com.zendetor.auth.data.AuthCoreSignCallback
import com.zendetor.auth.ui.sign.SignActivity
import com.zendetor.auth.ui.sign.fragment.SignFragment
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.model.EIP1559TransactionData
import network.particle.chains.ChainInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example host: an app (under Robolectric) that uses the SDK against the stand-in servers, and
 * its user, who types the mailed code and confirms each sign sheet. SdkTest starts the stand-ins and
 * initializes the base library with them, as a host does in its Application.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost : SdkTest() {

    @Test
    fun run() {
        val user = connectedByEmail("host-user@example.com")
        println("1. email login: uuid=${user.uuid} email=${user.email} evm=${AuthCore.evm.getAddress()}")

        val personal = confirm { AuthCore.evm.personalSign("0x" + "Hello from the host".toByteArray().toHex(), it) }
        println("2. evm personal_sign: ${personal.value?.signature ?: personal.error}")

        val tx = EIP1559TransactionData(
            from = AuthCore.evm.getAddress(), to = "0x000000000000000000000000000000000000dEaD", value = "0x1",
            gasLimit = "0x5208", maxPriorityFeePerGas = "0x3b9aca00", maxFeePerGas = "0x4a817c800", chainId = "0x1",
        )
        val sent = confirm { AuthCore.evm.sendTransaction(tx, it) }
        println("3. evm send transaction: hash=${sent.value?.signature ?: sent.error}")

        val switched = Outcome<Boolean>()
        AuthCore.switchChain(ChainInfo.Solana, resultCallback(switched))
        println("4. switch to Solana: ${switched.await("switch").value} solana=${AuthCore.solana.getAddress()}")

        val message = confirm { AuthCore.solana.signMessage(org.sol4k.Base58.encode("Hello Solana".toByteArray()), it) }
        println("5. solana signMessage: ${message.value?.signature ?: message.error}")

        val out = Outcome<Boolean>()
        AuthCore.disconnect(resultCallback(out))
        println("6. disconnect: ${out.await("disconnect").value} connected=${AuthCore.isConnected()}")
    }

    /** Starts a sign request and confirms it on the sign sheet as the user would. */
    private fun confirm(request: (AuthCoreSignCallback<SignOutput>) -> Unit): Outcome<SignOutput> {
        val outcome = Outcome<SignOutput>()
        request(object : AuthCoreSignCallback<SignOutput> {
            override fun success(output: SignOutput) {
                outcome.value = output; outcome.done = true
            }

            override fun failure(errMsg: ErrorInfo) {
                outcome.error = errMsg; outcome.done = true
            }
        })
        val sheet = launched(SignActivity::class.java).get().sheet<SignFragment>()
        val content = sheet.binding.signSendContentView.binding
        await("sign sheet ready") { content.btConfirm.isShown && content.btConfirm.isEnabled }
        tap(content.btConfirm)
        return outcome.await("signature")
    }

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
}
