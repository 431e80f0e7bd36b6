// Stand-in for the org.p2p.solanaj classes as this SDK calls them (core, model.types,
// utils.crypto), which no registry serves in that form;
// a Solana public key, base58 handled by sol4k.
package org.p2p.solanaj.core

import org.sol4k.Base58

class PublicKey(base58: String) {
    private val bytes: ByteArray = Base58.decode(base58)

    init {
        require(bytes.size == 32) { "Invalid public key input" }
    }

    fun toByteArray(): ByteArray = bytes.copyOf()

    fun toBase58(): String = Base58.encode(bytes)

    override fun equals(other: Any?): Boolean = other is PublicKey && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = bytes.contentHashCode()

    override fun toString(): String = toBase58()
}
