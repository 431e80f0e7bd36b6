// Stand-in for the maker's base library (com.zendetor.base.iaa), which no registry serves: the
// interface of a smart-account transaction service the host may register (ParticleNetwork
// .setBiconomyService), the signer the SDK hands it, and the fee modes it takes.
package com.zendetor.base.iaa

import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback

/** How the fee of a smart-account transaction is paid. */
sealed class FeeMode

/** The fee is paid in the chain's native currency. */
class FeeModeNative : FeeMode()

/** Signs on behalf of the smart account's owner. */
interface MessageSigner {
    fun signMessage(message: String, callback1: WebServiceCallback<SignOutput>, chainId: Long?)
    fun eoaAddress(): String
}

interface IAAService {
    /** Builds, signs through [messageSigner] and sends [transaction]; the hash goes to [callback]. */
    fun quickSendTransaction(
        transaction: String,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        callback: WebServiceCallback<SignOutput>,
    )
}
