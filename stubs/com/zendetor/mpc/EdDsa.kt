// Stand-in for the maker's MPC signer library (com.zendetor.mpc), which no registry serves:
// EdDsa keeps the whole Ed25519 private key (32-byte seed, hex) in its p2Key string and signs
// locally with BouncyCastle; the signer-service address and AuthParam are not contacted.
package com.zendetor.mpc

import com.zendetor.mpc.data.AuthParam
import com.zendetor.mpc.data.EdDsaSign
import java.security.SecureRandom
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.util.encoders.Hex

class EdDsa private constructor(private val p2Key: String) {

    private val privateKey = Ed25519PrivateKeyParameters(Hex.decode(p2Key), 0)

    companion object {
        fun gen(address: String, authParam: AuthParam): EdDsa {
            val key = Ed25519PrivateKeyParameters(SecureRandom())
            return EdDsa(Hex.toHexString(key.encoded))
        }

        fun from(p2Key: String): EdDsa = EdDsa(p2Key)
    }

    fun to(): String = p2Key

    /**
     * The 32-byte Ed25519 public key.
     */
    fun pub(): ByteArray = privateKey.generatePublicKey().encoded

    fun refresh(address: String, authParam: AuthParam): EdDsa = EdDsa(p2Key)

    /**
     * Signs the message given as hex. r holds the point R as encoded in the signature, s the
     * scalar S as big-endian hex.
     */
    fun sign(address: String, authParam: AuthParam, message: String): EdDsaSign {
        val signer = Ed25519Signer()
        signer.init(true, privateKey)
        val bytes = Hex.decode(message.removePrefix("0x"))
        signer.update(bytes, 0, bytes.size)
        val signature = signer.generateSignature()
        return EdDsaSign(
            EdDsaSign.Point(Hex.toHexString(signature.copyOfRange(0, 32))),
            Hex.toHexString(signature.copyOfRange(32, 64).reversedArray())
        )
    }
}
