// Stand-in for the maker's MPC signer library (com.zendetor.mpc), which no registry serves:
// Helper derives keys (PBKDF2-HMAC-SHA256) and encrypts with AES-256-GCM, so a wrong key fails.
package com.zendetor.mpc

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.PBEParametersGenerator
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.Hex

object Helper {
    private const val ITERATIONS = 10_000
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    /**
     * Derives a 256-bit key (hex) from the password and salt.
     */
    fun generateKey(password: String?, salt: String): String {
        requireNotNull(password) { "password is null" }
        val generator = PKCS5S2ParametersGenerator(SHA256Digest())
        generator.init(
            PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()),
            salt.toByteArray(Charsets.UTF_8),
            ITERATIONS
        )
        val key = generator.generateDerivedParameters(256) as KeyParameter
        return Hex.toHexString(key.key)
    }

    /**
     * Returns Base64 of IV followed by the AES-GCM ciphertext and tag.
     */
    fun encryptData(data: String, key: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Hex.decode(key), "AES"), GCMParameterSpec(TAG_BITS, iv))
        return Base64.toBase64String(iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
    }

    /**
     * Throws when the key is wrong or the data was altered.
     */
    fun decryptData(data: String, key: String): String {
        val bytes = Base64.decode(data)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(Hex.decode(key), "AES"),
            GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE)
        )
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }
}
