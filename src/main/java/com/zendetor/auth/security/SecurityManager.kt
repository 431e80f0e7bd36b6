/*
 * Keeps one hashed payment password per wallet uuid encrypted with an Android Keystore AES-GCM
 * key, and unlocks that key only through a strong biometric prompt. To turn this on,
 * authenticateEncryptPaymentPassword sets up an encrypt cipher and shows the prompt. When the user
 * passes, it encrypts, puts the cipher's IV in front of the result and stores the Base64 value
 * under "<uuid>_payment_password_sha256" in EncryptedSharedManager. To read it back,
 * authenticateDecryptPaymentPassword splits that value into IV and ciphertext, sets up a decrypt
 * cipher with the IV, and decrypts once the prompt succeeds. Both flows share one key alias, and
 * each cipher is initialized before the prompt is shown.
 */
package com.zendetor.auth.security

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zendetor.auth.R
import com.zendetor.base.data.ErrorInfo
import com.zendetor.auth.data.boimetricDecryptFailed
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import com.blankj.utilcode.util.LogUtils

object SecurityManager {

    private const val TAG = "SecurityManager"
    /**
     * Code sent to callback.onError when decryption fails after a successful biometric check.
     */
    const val ERROR_DECRYPT = 101

    /**
     * GCM tag length in bits, used to rebuild the spec for decryption.
     */
    private const val T_LEN = 128
    /**
     * The decrypt path reads this many leading bytes as the IV, so it must match the IV length the
     * encrypt cipher produced.
     */
    private const val IV_LEN = 12

    // is strong biometric authentication available
    fun canAuthenticate(context: Context): BiometricState {
        val biometricManager = BiometricManager.from(context)
        // Only BIOMETRIC_STRONG is checked; any status other than success or none-enrolled maps to
        // UNSUPPORTED.
        when (biometricManager.canAuthenticate(BIOMETRIC_STRONG)) {
            BiometricManager.BIOMETRIC_SUCCESS ->
                return BiometricState.READY

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                return BiometricState.NONE_ENROLLED
            }
            else -> return BiometricState.UNSUPPORTED
        }
    }

    // open Biometric setting
    fun openBiometricSettings(context: Context) {
        // API 30+ opens enrollment limited to strong biometrics; older versions fall back to the
        // general settings screen. NEW_TASK lets a non-Activity context start either one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BIOMETRIC_STRONG
                )
            }
            enrollIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(enrollIntent)
        } else {
            val intent = Intent(Settings.ACTION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    //query is open biometric for wallet uuid
    fun isOpenBiometricAuthentication(uuid: String): Boolean {
        // Enabled state depends only on a non-empty stored value for this uuid, not on whether the
        // keystore key exists.
        val encryptedData = EncryptedSharedManager.getString("${uuid}_payment_password_sha256")
        return !encryptedData.isNullOrEmpty()
    }

    //close biometric auth for wallet uuid
    fun closeBiometricAuthentication(uuid: String) {
        // Deletes only this wallet's stored value; the shared keystore key is left in place.
        EncryptedSharedManager.remove("${uuid}_payment_password_sha256")
    }

    fun authenticateDecryptPaymentPassword(
        activity: FragmentActivity,
        uuid: String,
        callback: AuthenticationCallback
    ) {
        try {
            val encryptedData = EncryptedSharedManager.getString("${uuid}_payment_password_sha256")
            // stored data is the IV followed by the cipher text
            val encryptedByteArray: ByteArray = Base64.decode(encryptedData, Base64.NO_WRAP)
            // The stored blob is split into IV and ciphertext. Example: a 44-byte blob gives a
            // 12-byte iv and 32 bytes of ciphertext (plaintext plus the 16-byte tag). An empty
            // blob gives a negative size, which lands in the outer catch.
            val iv = ByteArray(IV_LEN)
            val cipherTextBytes = ByteArray(encryptedByteArray.size - iv.size)
            System.arraycopy(encryptedByteArray, 0, iv, 0, iv.size)
            System.arraycopy(encryptedByteArray, iv.size, cipherTextBytes, 0, cipherTextBytes.size)
            // Encoded back to Base64 because decryptWithCipher expects a Base64 string.
            val encodedCipherText = Base64.encodeToString(cipherTextBytes, Base64.NO_WRAP)

            val cipher: Cipher = getCipher()
            // If the alias is missing, a new key is generated here, and decrypting older data with
            // it fails in doFinal. An invalidated key throws in init below and is handled by the
            // outer catch, not regenerated.
            val secretKey = getOrGenerateSecretKey("_particle_auth_payment_")
            val spec = GCMParameterSpec(T_LEN, iv)
            // Init must come before authenticate: the key needs user authentication, so this
            // cipher can only run after the prompt succeeds.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.ac_auth_pay_title))
                .setSubtitle(activity.getString(R.string.ac_auth_pay_subtitle))
                .setAllowedAuthenticators(BIOMETRIC_STRONG)
                .setConfirmationRequired(false)
                .setNegativeButtonText(activity.getString(R.string.ac_auth_use_payment_password))
                .build()

            val biometricPrompt = BiometricPrompt(
                activity,
                ContextCompat.getMainExecutor(activity),
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        LogUtils.e("Biometric Authentication Error: $errorCode, $errString")
                        // Negative button and user cancel both become onCancel; any other code is
                        // passed on unchanged.
                        if (BiometricPrompt.ERROR_NEGATIVE_BUTTON == errorCode
                            || BiometricPrompt.ERROR_USER_CANCELED == errorCode
                        ) {
                            callback.onCancel()
                        } else {
                            callback.onError(errorCode, errString)
                        }
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        val plainText: String = try {
                            // Uses the cipher returned with the result, which is the authenticated
                            // instance. A missing cryptoObject throws here and is reported as
                            // ERROR_DECRYPT.
                            decryptWithCipher(result.cryptoObject?.cipher!!, encodedCipherText)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback.onError(
                                ERROR_DECRYPT, e.message
                            )
                            ""
                        }
                        // The empty string marks failure, so onSuccess is skipped when the catch
                        // branch already reported an error.
                        if (plainText.isNotEmpty()) {
                            callback.onSuccess(plainText)
                        }
                    }

                }
            )

            // Results come back on the main thread through the main executor.
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
        } catch (e: Exception) {
            // Any failure before the prompt, such as a missing value, bad Base64 or a key or init
            // error, is reported as this single error.
            callback.onError(
                boimetricDecryptFailed.code,
                boimetricDecryptFailed.message
            )
        }
    }

    fun authenticateEncryptPaymentPassword(
        activity: FragmentActivity,
        uuid: String,
        paymentPasswordHash: String,
        callback: AuthenticationCallback
    ) {
        // There is no surrounding try here, so failures other than key invalidation reach the
        // caller.
        val cipher: Cipher = getCipher()
        var secretKey = getOrGenerateSecretKey("_particle_auth_payment_")
        try {
            // Init without a spec lets the provider pick the IV, which is read back below.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        } catch (e: KeyPermanentlyInvalidatedException) {
            secretKey = getOrGenerateSecretKey("_particle_auth_payment_", true)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        }

        // The IV is captured now so it can be put in front of the ciphertext; the decrypt path
        // needs it to rebuild GCMParameterSpec.
        val iv = cipher.iv

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.ac_auth_open_biometric_title))
            .setSubtitle(activity.getString(R.string.ac_auth_open_biometric_subtitle))
            .setAllowedAuthenticators(BIOMETRIC_STRONG)
            .setConfirmationRequired(true)
            .setNegativeButtonText(activity.getString(R.string.ac_auth_cancel))
            .build()

        val biometricPrompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    LogUtils.e("Biometric Authentication Error: $errorCode, $errString")
                    if (BiometricPrompt.ERROR_NEGATIVE_BUTTON == errorCode
                        || BiometricPrompt.ERROR_USER_CANCELED == errorCode
                    ) {
                        callback.onCancel()
                    } else {
                        callback.onError(errorCode, errString)
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    val encodedCipherText: String =
                        encryptWithCipher(result.cryptoObject?.cipher!!, paymentPasswordHash, iv)
                    EncryptedSharedManager.putString(
                        "${uuid}_payment_password_sha256",
                        encodedCipherText
                    )
                    // The callback receives the stored Base64 blob, not the plaintext.
                    callback.onSuccess(encodedCipherText)
                }

            }
        )

        biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
    }


    @Throws(Exception::class)
    internal fun encryptWithCipher(cipher: Cipher, plainText: String, iv: ByteArray? = null): String {
        val bytes = plainText.toByteArray(Charsets.UTF_8)
        val ciphertext = cipher.doFinal(bytes)
        val encryptedByteArray: ByteArray = if (iv != null) {
            ByteArray(iv.size + ciphertext.size)
                .apply {
                    System.arraycopy(iv, 0, this, 0, iv.size)
                    System.arraycopy(ciphertext, 0, this, iv.size, ciphertext.size)
                }
        } else {
            ciphertext
        }
        return Base64.encodeToString(encryptedByteArray, Base64.NO_WRAP)
    }

    @Throws(Exception::class)
    internal fun decryptWithCipher(cipher: Cipher, cipherText: String): String {
        // doFinal checks the GCM tag, so a wrong key or altered bytes throw instead of returning
        // data.
        val plainText = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP))
        return String(plainText, Charsets.UTF_8)
    }

    /**
     * Builds a 256-bit AES-GCM key with no padding that needs user authentication. On API 30+ the
     * timeout of 0 requires authentication for each use and allows only strong biometrics.
     */
    private fun generateKeyGenParameter(alias: String): KeyGenParameterSpec =
        KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setUserAuthenticationRequired(true) //using biometric auth
            .setKeySize(256)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Turns off the separate on-screen user confirmation for the key (API 28+).
                    setUserConfirmationRequired(false)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setUserAuthenticationParameters(
                        0, KeyProperties.AUTH_BIOMETRIC_STRONG
                    )
                }
            }
            .build()

    private fun getOrGenerateSecretKey(alias: String, useNewKey: Boolean = false): SecretKey {
        // Setting useNewKey skips the lookup, so a freshly generated key replaces the existing
        // alias.
        if (!useNewKey) {
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                val key = keyStore.getKey(
                    alias,
                    null
                ) //in-memory reference to the secret key
                // A missing key or a lookup error both fall through to generating a new key.
                if (key != null) {
                    return key as SecretKey
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val keyParameter = generateKeyGenParameter(alias)
        val keyGenerator: KeyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        )
        keyGenerator.init(keyParameter)
        Log.d(TAG, "generate SecretKey")
        return keyGenerator.generateKey()
    }

    /**
     * Returns a fresh Cipher on each call, so the encrypt and decrypt flows never share one
     * instance.
     */
    private fun getCipher(): Cipher {
        return Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_GCM + "/"
                    + KeyProperties.ENCRYPTION_PADDING_NONE
        )
    }
}
