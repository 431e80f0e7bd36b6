/*
 * Wraps one SharedPreferences instance behind string and int accessors. initialize must be called
 * first. It builds an AES-256 GCM keystore key that needs no user authentication and uses it as
 * the master key for an encrypted preferences file. On any exception it switches to an ordinary
 * private file instead. Every other method throws until the lateinit store is set.
 */
package com.zendetor.auth.security

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object EncryptedSharedManager {
    private lateinit var sharedPreferences: SharedPreferences

    // Falls back to plain shared preferences if the encrypted store can't be created
    fun initialize(context: Context) {
        try {
            // Key names are encrypted deterministically with AES256-SIV so that lookups by name
            // still work, while values use AES256-GCM.
            val keySpec = KeyGenParameterSpec.Builder(
                "_particle_auth_",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(false)
                .setKeySize(256)
                .build()

            val masterKey = MasterKey.Builder(context, "_particle_auth_")
                .setKeyGenParameterSpec(keySpec)
                .setUserAuthenticationRequired(false)
                .build()

            sharedPreferences = EncryptedSharedPreferences.create(
                context,
                "particle_encrypted",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Values written after this point are stored unencrypted in a separate file, and
            // entries already in the encrypted file are not read from here.
            sharedPreferences = context.getSharedPreferences("_particle_auth_encrypted", Context.MODE_PRIVATE)
        }

    }

    fun putString(key: String, value: String) {
        sharedPreferences.edit().apply {
            putString(key, value)
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // following getString sees the value without waiting.
            apply()
        }
    }

    fun getString(key: String, defValue: String? = null): String? {
        return sharedPreferences.getString(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        sharedPreferences.edit().apply {
            putInt(key, value)
            apply()
        }
    }

    fun getInt(key: String, defValue: Int = 0): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    /**
     * Removes every entry of whichever file initialize chose.
     */
    fun cleanAll(){
        sharedPreferences.edit().clear().apply()
    }

    fun remove(key: String){
        sharedPreferences.edit().remove(key).apply()
    }
}
