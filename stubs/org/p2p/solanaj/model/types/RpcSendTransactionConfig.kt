// Stand-in for the org.p2p.solanaj classes as this SDK calls them (core, model.types,
// utils.crypto), which no registry serves in that form;
// the options sent with sendTransaction: the transaction travels base64-encoded.
package org.p2p.solanaj.model.types

data class RpcSendTransactionConfig(
    val encoding: String = "base64",
)
