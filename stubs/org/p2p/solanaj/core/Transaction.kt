// Stand-in for the org.p2p.solanaj classes as this SDK calls them (core, model.types,
// utils.crypto), which no registry serves in that form;
// a legacy Solana transaction parsed from its wire form, signed and serialized again
// (short-vector lengths and ed25519 verification by sol4k).
package org.p2p.solanaj.core

import org.sol4k.Binary

class Transaction private constructor(
    private val signatures: MutableList<ByteArray>,
    private val message: ByteArray,
    private val signers: List<PublicKey>,
) {
    companion object {
        private const val SIGNATURE_LENGTH = 64
        private const val KEY_LENGTH = 32

        /**
         * Parses a legacy transaction. A versioned one (message prefix bit set) or a truncated
         * one throws IndexOutOfBoundsException.
         */
        @JvmStatic
        fun from(bytes: ByteArray): Transaction {
            val (signatureCount, rest) = decodeLength(bytes)
            val signatures = MutableList(signatureCount) { i ->
                slice(rest, i * SIGNATURE_LENGTH, SIGNATURE_LENGTH)
            }
            val message = rest.copyOfRange(minOf(signatureCount * SIGNATURE_LENGTH, rest.size), rest.size)
            if (message.isEmpty() || message[0].toInt() and 0x80 != 0) {
                throw IndexOutOfBoundsException("not a legacy transaction message")
            }
            val requiredSignatures = message[0].toInt() and 0xff
            val (keyCount, keys) = decodeLength(message.copyOfRange(3, maxOf(3, message.size)))
            if (requiredSignatures > keyCount) {
                throw IndexOutOfBoundsException("header requires more signers than accounts")
            }
            val signers = List(requiredSignatures) { i ->
                PublicKey(org.sol4k.Base58.encode(slice(keys, i * KEY_LENGTH, KEY_LENGTH)))
            }
            slice(keys, 0, keyCount * KEY_LENGTH + KEY_LENGTH) // accounts and recent blockhash
            while (signatures.size < requiredSignatures) {
                signatures.add(ByteArray(SIGNATURE_LENGTH))
            }
            return Transaction(signatures, message, signers)
        }

        private fun decodeLength(bytes: ByteArray): Binary.DecodedLength {
            if (bytes.isEmpty()) throw IndexOutOfBoundsException("length missing")
            return Binary.decodeLength(bytes)
        }

        private fun slice(bytes: ByteArray, from: Int, length: Int): ByteArray {
            if (from < 0 || from + length > bytes.size) {
                throw IndexOutOfBoundsException("transaction too short")
            }
            return bytes.copyOfRange(from, from + length)
        }
    }

    fun compileMessage(): Message = Message(message)

    /**
     * Puts the signature in the slot of the given signer.
     */
    fun addSignature(publicKey: PublicKey, signature: ByteArray) {
        require(signature.size == SIGNATURE_LENGTH) { "signature has wrong size" }
        val index = signers.indexOf(publicKey)
        require(index >= 0) { "unknown signer $publicKey" }
        signatures[index] = signature
    }

    fun serialize(config: SerializeConfig = SerializeConfig()): ByteArray {
        signatures.forEachIndexed { i, signature ->
            val missing = signature.all { it.toInt() == 0 }
            if (missing) {
                check(!config.requireAllSignatures) { "missing signature for ${signers[i]}" }
            } else if (config.verifySignatures) {
                check(org.sol4k.PublicKey(signers[i].toByteArray()).verify(signature, message)) {
                    "invalid signature for ${signers[i]}"
                }
            }
        }
        return Binary.encodeLength(signatures.size) + signatures.fold(ByteArray(0)) { acc, s -> acc + s } + message
    }
}
