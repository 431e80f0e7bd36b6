// Stand-in for the org.p2p.solanaj classes as this SDK calls them (core, model.types,
// utils.crypto), which no registry serves in that form;
// base58 as Solana uses it, handed on to sol4k.
package org.p2p.solanaj.utils.crypto

import org.sol4k.Base58

object Base58Utils {
    @JvmStatic
    fun decode(input: String): ByteArray = Base58.decode(input)
}
