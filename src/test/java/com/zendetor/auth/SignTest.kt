/*
 * Exercises signing through AuthCore for EVM and Solana. Each request opens SignActivity with a
 * SignFragment sheet, the test confirms or closes that sheet, and then it checks the Outcome that
 * the callback filled. Signatures are checked independently by recovering or verifying them with
 * web3j and sol4k, so a result passes only if the connected user's key made it. Small private
 * helpers drive the confirm path, read the details sheet, tap the payment keypad, unwrap JSON-RPC
 * replies and turn signature bytes back into signers. The tests also cover rotation while a sheet
 * is up, payment passwords, decoded transaction details and AA sends through a host-supplied
 * service.
 */
package com.zendetor.auth

import android.view.View
import android.widget.TextView
import com.google.gson.JsonElement
import com.zendetor.auth.data.AuthCoreSignCallback
import com.zendetor.auth.data.req.JsonRpcRequest
import com.zendetor.auth.data.userCancelError
import com.zendetor.auth.ui.sign.SignActivity
import com.zendetor.auth.ui.sign.fragment.SignFragment
import com.zendetor.auth.ui.sign.fragment.trans_detials.SignDetailsFragment
import com.zendetor.auth.utils.EthersUtils
import com.zendetor.auth.utils.formatDisplayAddress
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.iaa.FeeMode
import com.zendetor.base.iaa.IAAService
import com.zendetor.base.iaa.MessageSigner
import com.zendetor.base.data.SignAllOutput
import com.zendetor.base.data.SignOutput
import com.zendetor.base.model.LegacyTransactionData
import kotlinx.coroutines.runBlocking
import network.particle.chains.ChainInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sol4k.Base58
import org.sol4k.Keypair
import org.sol4k.PublicKey
import org.sol4k.Transaction
import org.sol4k.instruction.TransferInstruction
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.utils.Numeric
import java.math.BigInteger
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SignTest : SdkTest() {

    /**
     * A minimal EIP-712 document with a name-and-chainId domain and one Mail message;
     * StructuredDataEncoder hashes it to check typedSig.
     */
    private val typedData = """{"types":{"EIP712Domain":[{"name":"name","type":"string"},{"name":"chainId","type":"uint256"}],
        "Mail":[{"name":"to","type":"address"},{"name":"contents","type":"string"}]},"primaryType":"Mail",
        "domain":{"name":"Mail","chainId":1},"message":{"to":"0x00000000000000000000000000000000000000aa","contents":"hi"}}"""

    @Test
    fun evmMessagesAndTypedDataRecoverToTheUsersAddressAndClosingCancels() {
        connectedByEmail()
        val address = AuthCore.evm.getAddress()!!
        // personalSign takes the message as 0x-hex of its UTF-8 bytes, while recovery uses the raw
        // bytes with the Ethereum prefix.
        val message = Numeric.toHexString("hello sign".toByteArray())

        val sig = signed<SignOutput> { AuthCore.evm.personalSign(message, it) }.value!!.signature
        // Recovering the public key from the prefixed message and the signature, then taking its
        // address, must give the wallet's address.
        assertEquals(address.lowercase(), recover(Sign.signedPrefixedMessageToKey("hello sign".toByteArray(), sigData(sig))))

        // the unique form signs deterministically: the same message gives the same signature
        val unique1 = signed<SignOutput> { AuthCore.evm.personalSignUnique(message, it) }.value!!.signature
        val unique2 = signed<SignOutput> { AuthCore.evm.personalSignUnique(message, it) }.value!!.signature
        assertEquals(unique1, unique2)
        assertEquals(address.lowercase(), recover(Sign.signedPrefixedMessageToKey("hello sign".toByteArray(), sigData(unique1))))

        val typedSig = signed<SignOutput> { AuthCore.evm.signTypedData(typedData, it) }.value!!.signature
        val hash = StructuredDataEncoder(typedData).hashStructuredData()
        // Typed data is recovered from the EIP-712 hash with no message prefix.
        assertEquals(address.lowercase(), recover(Sign.signedMessageHashToKey(hash, sigData(typedSig))))

        // the recovery helpers read r as unsigned: this key's two signatures have its top bit set
        val key = ECKeyPair.create(BigInteger.valueOf(5))
        val owner = Keys.toChecksumAddress(Keys.getAddress(key))
        val personal = Sign.signPrefixedMessage("hello sign".toByteArray(), key)
        val typed = Sign.signMessage(hash, key, false)
        assertTrue(personal.r[0] < 0 && typed.r[0] < 0)
        // The EthersUtils helpers take r, s and v concatenated into 65 bytes as hex, and both must
        // return the checksummed address.
        assertEquals(owner, EthersUtils.recoverPersonalSignature(message, Numeric.toHexString(personal.r + personal.s + personal.v)))
        // recoverTypedSignature takes the typed-data JSON as hex bytes, not its hash.
        assertEquals(owner, EthersUtils.recoverTypedSignature(Numeric.toHexString(typedData.toByteArray()), Numeric.toHexString(typed.r + typed.s + typed.v)))

        // the screen turns while the sheet is up: one sheet comes back, still waiting, and the user closes it
        val cancelled = Outcome<SignOutput>()
        AuthCore.evm.personalSign(message, signCallback(cancelled))
        val host = launched(SignActivity::class.java)
        // Recreate happens only after the confirm button is visible, so the sheet is mid-request
        // when the activity rebuilds.
        await("confirm shown") { host.get().sheet<SignFragment>().binding.signSendContentView.binding.btConfirm.isShown }
        host.recreate()
        assertEquals(1, host.get().supportFragmentManager.fragments.filterIsInstance<SignFragment>().size)
        assertFalse(cancelled.done)
        val sheet = host.get().sheet<SignFragment>()
        await("confirm shown again") { sheet.binding.signSendContentView.binding.btConfirm.isShown }
        // Closing the sheet resolves the request as cancelled, with no value.
        tap(sheet.binding.close)
        assertEquals(userCancelError.code, cancelled.await("cancel").error!!.code)
        assertNull(cancelled.value)
    }

    @Test
    fun evmSendTransactionAndRpcPassThrough() {
        connectedByEmail()
        val address = AuthCore.evm.getAddress()!!
        // eth_chainId is passed straight through to the RPC and answers 0x1.
        assertEquals("0x1", rpc { AuthCore.evm.request(JsonRpcRequest("eth_chainId", emptyList())) }.asString)

        val tx = LegacyTransactionData(
            from = address, to = "0x00000000000000000000000000000000000000bb", value = "0x10",
            gasLimit = "0x5208", gasPrice = "0x3b9aca00"
        )
        // For sendTransaction, the callback's signature field carries the transaction hash: 66
        // characters are 0x plus 32 bytes in hex.
        val hash = signed<SignOutput> { AuthCore.evm.sendTransaction(tx, it) }.value!!.signature
        assertEquals(66, hash.length)
        // the server keeps what it received under keccak256(raw) and the signer it recovered
        val got = rpc { AuthCore.evm.request(JsonRpcRequest("eth_getTransactionByHash", listOf(hash))) }.asJsonObject
        // The recorded sender must be the wallet, which holds only if the wallet's key signed the
        // raw transaction.
        assertEquals(address.lowercase(), got.get("from").asString.lowercase())
        assertEquals("0x10", got.get("value").asString)
    }

    @Test
    fun aPaymentPasswordIsAskedAndAWrongOneSignsNothing() {
        connectedByEmail()
        val address = AuthCore.evm.getAddress()!!
        // With a payment password set on the server, the sheet must show the password pad instead
        // of the confirm button.
        setPaymentPasswordOnServer("123456")

        val outcome = Outcome<SignOutput>()
        AuthCore.evm.personalSign(Numeric.toHexString("pay".toByteArray()), signCallback(outcome))
        val sheet = launched(SignActivity::class.java).get().sheet<SignFragment>()
        val content = sheet.binding.signSendContentView
        await("password pad") { content.binding.passwordInputLayout.isShown }
        assertTrue(AuthCore.hasPaymentPassword())
        assertFalse(content.binding.btConfirm.isShown)

        // A wrong code shows an error on the sheet, records 40006 in signedError and keeps the
        // request open.
        type(content, "111111")
        await("password error") { content.binding.tvPasswordInputError.isShown }
        assertEquals(40006, sheet.signedError!!.code)
        assertFalse(outcome.done)

        // with a payment password the sheet shows its success panel, and the result goes out on close
        type(content, "123456")
        // The success panel is the cue to close; the outcome is awaited only after the close tap.
        await("signed") { sheet.binding.signSuccessFailedView.isShown }
        tap(sheet.binding.close)
        val sig = outcome.await("payment sign").value!!.signature
        // The signed message is the raw bytes of "pay" with the personal prefix, and it must
        // recover to the wallet address.
        assertEquals(address.lowercase(), recover(Sign.signedPrefixedMessageToKey("pay".toByteArray(), sigData(sig))))
    }

    @Test
    fun solanaSigningAndRpcPassThrough() {
        connectedByEmail()
        val switched = Outcome<Boolean>()
        AuthCore.switchChain(ChainInfo.Solana, resultCallback(switched))
        // Solana signing needs the Solana wallet, which the switch creates.
        assertEquals(true, switched.await("switch to Solana").value)
        val owner = PublicKey(AuthCore.solana.getAddress()!!)

        val message = "hello solana".toByteArray()
        val msgSig = signed<SignOutput> { AuthCore.solana.signMessage(Base58.encode(message), it) }.value!!.signature
        // signMessage takes Base58 input and returns a Base64 signature, which PublicKey.verify
        // checks against the raw bytes.
        assertTrue(owner.verify(Base64.getDecoder().decode(msgSig), message))

        // A recent blockhash from the RPC is used when building each transfer transaction.
        val blockhash = rpc { AuthCore.solana.request(JsonRpcRequest("getLatestBlockhash", emptyList())) }
            .asJsonObject.getAsJsonObject("value").get("blockhash").asString
        // Each transfer goes to a freshly generated key with its own lamport amount, so every
        // transaction differs.
        fun transfer(lamports: Long) = Base58.encode(
            Transaction(blockhash, TransferInstruction(owner, Keypair.generate().publicKey, lamports), owner).serialize()
        )

        val signedTx = signed<SignOutput> { AuthCore.solana.signTransaction(transfer(5), it) }.value!!.signature
        assertSignedBy(owner, signedTx)

        val all = signed<SignAllOutput> { AuthCore.solana.signAllTransactions(listOf(transfer(6), transfer(7)), it) }
        assertEquals(2, all.value!!.signatures.size)
        all.value!!.signatures.forEach { assertSignedBy(owner, it) }
        // Amounts 6 and 7 make the two messages differ, so their signatures must differ too.
        assertNotEquals(all.value!!.signatures[0], all.value!!.signatures[1])

        // the stand-in verifies every signature and answers the first one
        val sent = signed<SignOutput> { AuthCore.solana.signAndSendTransaction(transfer(8), it) }.value!!.signature
        // The answered transaction signature is 64 bytes once Base58-decoded.
        assertEquals(64, Base58.decode(sent).size)
    }

    @Test
    fun theDetailsSheetShowsTheDecodedTransaction() {
        connectedByEmail()
        val address = AuthCore.evm.getAddress()!!
        val to = "0x00000000000000000000000000000000000000cc"
        val native = LegacyTransactionData(
            from = address, to = to, value = "0x6f05b59d3b20000", gasLimit = "0x5208", gasPrice = "0x3b9aca00"
        )
        val sent = Outcome<SignOutput>()
        AuthCore.evm.sendTransaction(native, signCallback(sent))
        var sheet = launched(SignActivity::class.java).get().sheet<SignFragment>()
        // details opens the details sheet and returns its rows; the To row shows the shortened
        // form from formatDisplayAddress.
        assertEquals(to.formatDisplayAddress(), details(sheet)["To"])
        assertEquals("Send 0.5 ETH to ${to.formatDisplayAddress()}", sheet.binding.signSendContentView.binding.tvSignContent.text)
        // back on the sign sheet the send still goes out
        tap(sheet.binding.signSendContentView.binding.btConfirm)
        assertEquals(66, sent.await("send").value!!.signature.length)

        // transfer(address,uint256) on the token at `to`: the details name the token's recipient
        val data = "0xa9059cbb" + Numeric.toHexStringNoPrefixZeroPadded(Numeric.toBigInt(address), 64) +
            Numeric.toHexStringNoPrefixZeroPadded(BigInteger.TEN.pow(18), 64)
        // The calldata is the 4-byte selector followed by two 32-byte words, the user's address
        // and 10^18, each left-padded to 64 hex digits.
        val cancelled = Outcome<SignOutput>()
        AuthCore.evm.sendTransaction(native.copy(value = "0x0", data = data), signCallback(cancelled))
        sheet = launched(SignActivity::class.java).get().sheet<SignFragment>()
        val rows = details(sheet)
        // The To row now names the recipient taken from the calldata, compared without regard to
        // case.
        assertEquals(address.lowercase().formatDisplayAddress(), rows["To"]!!.lowercase())
        // A row label ending in the function signature shows that the calldata was decoded.
        assertTrue(rows.keys.any { it.endsWith("transfer(address,uint256)") })
        tap(sheet.binding.close)
        assertEquals(userCancelError.code, cancelled.await("cancel").error!!.code)
    }

    @Test
    fun aaModeSendsThroughTheHostsServiceWhichSignsOnTheSheet() {
        // The service captures the hash so that the test can recover the signer from exactly what
        // was signed.
        var userOpHash = ""
        val service = object : IAAService {
            override fun quickSendTransaction(
                transaction: String, feeMode: FeeMode, messageSigner: MessageSigner, callback: WebServiceCallback<SignOutput>
            ) {
                // The service hashes the transaction string's bytes with Keccak-256, asks the
                // sheet's MessageSigner to sign that hash, and forwards the result or failure to
                // the caller.
                userOpHash = Hash.sha3(Numeric.toHexString(transaction.toByteArray()))
                messageSigner.signMessage(userOpHash, object : WebServiceCallback<SignOutput> {
                    override fun success(output: SignOutput) = callback.success(output)
                    override fun failure(errMsg: ErrorInfo) = callback.failure(errMsg)
                }, null)
            }
        }
        // AA mode is switched on globally, so the finally block switches it off and clears the
        // service for later tests.
        ParticleNetwork.getAAService().enableAAMode()
        try {
            // without the host's service the send throws to the caller
            assertThrows(NullPointerException::class.java) { AuthCore.evm.sendTransaction("{}", signCallback(Outcome())) }
            ParticleNetwork.setBiconomyService(service)
            connectedByEmail()
            val address = AuthCore.evm.getAddress()!!
            val tx = """{"from":"$address","to":"$address","value":"0x1","gas":"0x5208","gasPrice":"0x1"}"""
            val sig = signed<SignOutput> { AuthCore.evm.sendTransaction(tx, it) }.value!!.signature
            // The hash was signed as a prefixed personal message over its 32 raw bytes, so
            // recovery uses the bytes, not the hex text.
            val key = Sign.signedPrefixedMessageToKey(Numeric.hexStringToByteArray(userOpHash), sigData(sig))
            assertEquals(address.lowercase(), recover(key))
        } finally {
            ParticleNetwork.getAAService().disableAAMode()
            ParticleNetwork.setBiconomyService(null)
        }
    }

    /** Opens the details from the sign sheet, reads its rows (label to value) and leaves by its button. */
    private fun details(sheet: SignFragment): Map<String, String> {
        val content = sheet.binding.signSendContentView.binding
        await("confirm shown") { content.btConfirm.isShown }
        // Tapping the detail text adds SignDetailsFragment to the sheet's child fragment manager,
        // and waiting for its view makes its binding readable.
        tap(content.tvSignContentDetail)
        val fm = sheet.childFragmentManager
        await("details") { fm.fragments.firstOrNull()?.view != null }
        val details = fm.fragments[0] as SignDetailsFragment
        val list = details.binding.llContent
        // Rows without a tvStart label are skipped; each label maps to the tvEnd text in the same
        // parent, so a repeated label keeps the last value.
        val rows = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvStart) }
            .associate { "${it.text}" to "${(it.parent as View).findViewById<TextView>(R.id.tvEnd).text}" }
        // mcvSend closes the details, and waiting until no child fragments remain lets the caller
        // use the sign sheet again.
        tap(details.binding.mcvSend)
        await("details closed") { fm.fragments.isEmpty() }
        return rows
    }

    /** Starts a sign request, confirms it on the sheet and waits for the callback. */
    private fun <T> signed(request: (AuthCoreSignCallback<T>) -> Unit): Outcome<T> {
        val outcome = Outcome<T>()
        request(signCallback(outcome))
        // The sheet is taken from the activity that the request just launched.
        val sheet = launched(SignActivity::class.java).get().sheet<SignFragment>()
        val confirm = sheet.binding.signSendContentView.binding.btConfirm
        await("confirm shown") { confirm.isShown }
        tap(confirm)
        outcome.await("sign result")
        // Building a string from the error puts its code and message into the assertion failure.
        assertNull(outcome.error?.let { "${it.code} ${it.message}" })
        return outcome
    }

    /**
     * Stores the result or the error, then marks the Outcome done.
     */
    private fun <T> signCallback(outcome: Outcome<T>) = object : AuthCoreSignCallback<T> {
        override fun success(output: T) {
            outcome.value = output; outcome.done = true
        }

        override fun failure(errMsg: com.zendetor.base.data.ErrorInfo) {
            outcome.error = errMsg; outcome.done = true
        }
    }

    /**
     * Fails the test on any JSON-RPC error and returns the result, which must be non-null.
     */
    private fun rpc(call: suspend () -> com.zendetor.auth.data.req.JsonRpcResponse<JsonElement>): JsonElement {
        val response = runBlocking { call() }
        assertNull(response.error)
        return response.result!!
    }

    /** Taps the digits on the sheet's keypad (positions 0-8 are 1-9, 10 is 0). */
    private fun type(content: com.zendetor.auth.ui.sign.widget.SignSendContentView, digits: String) {
        await("keypad") { content.binding.keyBoardView.isShown }
        val grid = content.binding.keyBoardView.gridView
        // Char minus Char is an Int, so '1' maps to position 0 and '9' to 8; typing "123456" taps
        // positions 0 to 5.
        digits.forEach { d -> grid.performItemClick(null, if (d == '0') 10 else d - '1', 0) }
    }

    private fun sigData(hex: String): Sign.SignatureData {
        // Expects 65 bytes: r is bytes 0–31, s is bytes 32–63 and v is byte 64.
        val b = Numeric.hexStringToByteArray(hex)
        return Sign.SignatureData(b[64], b.copyOfRange(0, 32), b.copyOfRange(32, 64))
    }

    /**
     * Keys.getAddress gives 40 lowercase hex digits with no prefix, so the result compares with
     * lowercased addresses.
     */
    private fun recover(key: BigInteger) = "0x" + Keys.getAddress(key)

    /** A signed one-signer transaction: 1, the 64-byte signature, then the message it signs. */
    private fun assertSignedBy(owner: PublicKey, base64: String) {
        val bytes = Base64.getDecoder().decode(base64)
        assertEquals(1, bytes[0].toInt())
        // verify is given the signature bytes and the remaining message bytes, so a transaction
        // signed by any other key fails.
        assertTrue(owner.verify(bytes.copyOfRange(1, 65), bytes.copyOfRange(65, bytes.size)))
    }
}
