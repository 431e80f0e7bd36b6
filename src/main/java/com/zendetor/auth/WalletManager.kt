/*
 * Creates, re-encrypts and decrypts a user's wallet secrets (p2Key) and keeps the server and the
 * local cache in step. Each p2Key is wrapped twice. The inner layer uses a local key derived from
 * the master password. The outer layer uses a local KMS data key, derived with the user's uuid
 * from a KMS data key. Decryption removes the layers in reverse order. createWallet and
 * setMasterPassword generate or re-encrypt secrets, verify each result with
 * doubleCheckMasterPassword, upload through updateUserWallets, then write the new fields into
 * UserData and persist it. Both local keys are cached through AuthCorePersist, so KMS is called or
 * a key derived only when the cache is empty.
 */
package com.zendetor.auth

import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.data.UpdateWallet
import com.zendetor.auth.data.UserData
import com.zendetor.auth.data.WalletData
import com.zendetor.auth.data.WalletEncryptedType
import com.zendetor.auth.data.WalletOriginal
import com.zendetor.auth.data.req.UpdateUserWalletsReq
import com.zendetor.auth.ext.from
import com.zendetor.auth.ext.getPublicAddress
import com.zendetor.auth.kms.KMSManager
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.utils.Decompressor
import com.zendetor.base.utils.Base64Utils
import com.zendetor.mpc.Ecdsa
import com.zendetor.mpc.EdDsa
import com.zendetor.mpc.Helper
import com.zendetor.mpc.data.AuthParam

/**
 * Holds no fields of its own; all key state lives in UserData and AuthCorePersist.
 */
internal object WalletManager {
    /**
     * create wallet
     */
    suspend fun createWallet(userData: UserData): Boolean {
        val wallet = userData.currChainWallet
        // Returns true at once when the current chain's wallet needs no creation, so a repeat call
        // after creation does nothing.
        if (!wallet.needCreate()) {
            return true
        }
        // load local key
        val localKey = loadLocalKey(userData.uuid)
        // Reuses the encrypted KMS data key of the first wallet that has one, so the new wallet
        // gets the same outer key as an existing wallet.
        val createdWallet = userData.wallets.firstOrNull {
            it.encryptedKmsDataKey.isNullOrEmpty().not()
        }
        var encryptedKMSDataKey: String
        var localKMSDataKey: String
        // Starts as the default type and becomes MASTER_PASSWORD only when the user has set a
        // master password and the reused wallet is already marked that way.
        var encryptedType = WalletEncryptedType.DEFAULT_MASTER_PASSWORD.value
        val walletEncryptedKmsDataKey = createdWallet?.encryptedKmsDataKey
        // No wallet holds a KMS data key yet, so KMS issues a fresh one. Its ciphertext is kept
        // for upload and its plaintext is turned into the local KMS data key with the uuid.
        if (walletEncryptedKmsDataKey.isNullOrEmpty()) {
            // generate kmsDataKey
            val dataKey = KMSManager.generateDataKey(userData.cognitoResult!!)
            encryptedKMSDataKey = dataKey.ciphertextBlob
            localKMSDataKey = Helper.generateKey(dataKey.plaintext, userData.uuid)
        } else {
            if (userData.hasSetMasterPassword() && createdWallet?.encryptedType == WalletEncryptedType.MASTER_PASSWORD.value) {
                encryptedType = WalletEncryptedType.MASTER_PASSWORD.value
            }
            // load exist encryptedKmsDataKey
            encryptedKMSDataKey = walletEncryptedKmsDataKey
            // Looks in the persisted cache first, so KMS is asked to decrypt only when no local
            // KMS data key is saved.
            localKMSDataKey = loadLocalKMSDataKey(userData, encryptedKMSDataKey)
        }
        // generate wallet
        val genWallet = generateWallet(userData, wallet)
        // encrypt p2Key
        val p2KeyEncrypted2 = encryptP2Key(genWallet.p2Key, localKey, localKMSDataKey)
        // Checked with the local key the data was encrypted with, the master password's key when
        // one is set. KMS is also asked to decrypt encryptedKMSDataKey, so the upload only goes
        // ahead if that round trip succeeds.
        val isCheckSuccess =
            doubleCheckMasterPassword(userData, localKey, encryptedKMSDataKey, p2KeyEncrypted2)
        // A failed check returns before anything is uploaded or cached locally.
        if (!isCheckSuccess) {
            return false
        }
        // Sends one wallet entry carrying its doubly encrypted p2Key and new public address, along
        // with the encryption type and the encrypted KMS data key.
        val result = ParticleApi.updateUserWallets(
            userUuid = userData.uuid,
            payload = UpdateUserWalletsReq(
                encryptedType, encryptedKMSDataKey, listOf(
                    UpdateWallet(
                        p2KeyEncrypted2, wallet.uuid, genWallet.publicAddress
                    )
                )
            )
        )
        // update local cache
        wallet.publicAddress = genWallet.publicAddress
        wallet.encryptedType = encryptedType
        wallet.encryptedKmsDataKey = encryptedKMSDataKey
        wallet.encryptedData = p2KeyEncrypted2
        // Saves the updated UserData through AuthCorePersist, so the new address and encrypted
        // fields are stored with the user info.
        AuthCorePersist.saveUserInfo(userData)
        return result
    }

    /**
     * set master password
     * update all wallets with master password
     */
    suspend fun setMasterPassword(userData: UserData, password: String): Boolean {
        // generate kmsDataKey
        val dataKey = KMSManager.generateDataKey(userData.cognitoResult!!)
        // generate master password key
        val localKey = Helper.generateKey(password, userData.uuid)
        // generate kms data key
        val localKMSDataKey = Helper.generateKey(dataKey.plaintext, userData.uuid)
        // A new KMS data key is generated even when wallets already have one, so every wallet is
        // rewrapped under this new key and the master password key.
        val encryptedKmsDataKey = dataKey.ciphertextBlob
        val updateWallets = mutableListOf<UpdateWallet>()
        // Wallets not yet created get a newly generated secret. Existing ones are decrypted with
        // the currently cached keys and re-encrypted with the new pair.
        for (wallet in userData.wallets) {
            if (wallet.needCreate()) {
                val genWallet = generateWallet(userData, wallet)
                // build update wallet entity
                val p2KeyEncrypted2 = encryptP2Key(genWallet.p2Key, localKey, localKMSDataKey)
                val updateWallet = UpdateWallet(
                    p2KeyEncrypted2, wallet.uuid, genWallet.publicAddress
                )
                updateWallets.add(updateWallet)
            } else {
                // refresh wallet with master password
                val p2KeyEncrypted2 = encryptWallet(userData, wallet, localKey, localKMSDataKey)
                // build update wallet entity
                val updateWallet = UpdateWallet(
                    p2KeyEncrypted2, wallet.uuid
                )
                updateWallets.add(updateWallet)
            }
        }
        // double check
        for (updateWallet in updateWallets) {
            // Each rewrapped value is checked, which costs one KMS decrypt per wallet. Any failure
            // returns false before the upload and before the new keys are saved.
            val isCheckSuccess = doubleCheckMasterPassword(
                userData, localKey, encryptedKmsDataKey, updateWallet.encryptedData
            )
            if (!isCheckSuccess) {
                return false
            }
        }
        // update wallet
        val result = if (updateWallets.isNotEmpty()) {
            // All wallets go in one request typed MASTER_PASSWORD. With no wallets the call is
            // skipped and the result is true.
            ParticleApi.updateUserWallets(
                userUuid = userData.uuid, payload = UpdateUserWalletsReq(
                    WalletEncryptedType.MASTER_PASSWORD.value,
                    encryptedKmsDataKey,
                    updateWallets,
                )
            )
        } else true
        // update local cache
        userData.securityAccount.hasSetMasterPassword = true
        for (wallet in updateWallets) {
            // Cached wallets are matched by uuid. publicAddress is present only for newly
            // generated wallets, so existing addresses are left as they are.
            userData.wallets.firstOrNull {
                it.uuid == wallet.uuid
            }?.also {
                it.encryptedType = WalletEncryptedType.MASTER_PASSWORD.value
                it.encryptedKmsDataKey = encryptedKmsDataKey
                it.encryptedData = wallet.encryptedData
                if (wallet.publicAddress.isNullOrEmpty().not()) {
                    it.publicAddress = wallet.publicAddress!!
                }
            }
        }
        AuthCorePersist.saveUserInfo(userData)
        // The new keys are saved last, so later loadLocalKey and loadLocalKMSDataKey calls return
        // the master password pair.
        AuthCorePersist.saveLocalKey(localKey)
        AuthCorePersist.saveLocalKMSDataKey(localKMSDataKey)
        return result
    }

    /**
     * check and recover master password
     * decrypt wallet data with user master password
     * judge if master password is incorrect
     */
    suspend fun checkAndRecoverMasterPassword(
        userData: UserData,
        masterPassword: String,
    ): Boolean {
        // generate master password key
        val localKey = Helper.generateKey(masterPassword, userData.uuid)
        // Needs a created wallet already marked MASTER_PASSWORD; otherwise it throws instead of
        // returning false.
        val wallet = userData.wallets.firstOrNull {
            !it.needCreate() && it.encryptedType == WalletEncryptedType.MASTER_PASSWORD.value
        } ?: throw Exception("master password not set")
        // preset encryptedKmsDataKey
        val encryptedKmsDataKey = wallet.encryptedKmsDataKey ?: ""
        // load local kms data key
        val localKMSDataKey = loadLocalKMSDataKey(userData, encryptedKmsDataKey)
        // throw error if kms data key is incorrect
        val p2KeyEncrypted1 = Helper.decryptData(wallet.encryptedData!!, localKMSDataKey)
        // throw error if master password is incorrect
        Helper.decryptData(p2KeyEncrypted1, localKey)
        // Both decrypts throw on a wrong key, so reaching here means both layers opened. The
        // method returns true or throws, never false.
        AuthCorePersist.saveLocalKey(localKey)
        AuthCorePersist.saveLocalKMSDataKey(localKMSDataKey)
        return true
    }

    /**
     * double check master password
     * decrypt wallet data with user master password
     * judge if master password is incorrect
     */
    private suspend fun doubleCheckMasterPassword(
        userData: UserData,
        localKey: String,
        walletEncryptedKmsDataKey: String,
        walletEncryptedData: String,
    ): Boolean {
        // Unlike loadLocalKMSDataKey, this ignores the cache and always asks KMS, so the check
        // covers the exact encrypted data key about to be uploaded. Any exception becomes false.
        return try {
            // decrypt kms data key
            val decryptKMSDataKey =
                KMSManager.decrypt(userData.cognitoResult!!, walletEncryptedKmsDataKey)
            val localKMSDataKey = Helper.generateKey(decryptKMSDataKey, userData.uuid)
            val p2KeyEncrypted1 = Helper.decryptData(walletEncryptedData, localKMSDataKey)
            // throw error if master password is incorrect
            Helper.decryptData(p2KeyEncrypted1, localKey)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * decrypt wallet, KMS encrypted evm wallets are decompressed
     */
    suspend fun decryptWallet(userData: UserData, wallet: WalletData): String {
        // Wallets of any other type are double-wrapped: the outer layer comes off with the cached
        // KMS data key, then the local key. loadLocalKey throws if a master password is set but no
        // local key is cached.
        if (wallet.encryptedType != WalletEncryptedType.KMS_AES.value) {
            val localKey = loadLocalKey(userData.uuid)
            val encryptedKmsDataKey = wallet.encryptedKmsDataKey ?: ""
            val localKMSDataKey = loadLocalKMSDataKey(userData, encryptedKmsDataKey)
            return decryptP2Key(wallet.encryptedData!!, localKey, localKMSDataKey)
        }
        // KMS_AES wallets are decrypted by KMS in one step. For EVM wallets the result is Base64
        // text of a compressed block, which is decoded and decompressed into the p2Key string.
        var p2Key = KMSManager.decrypt(userData.cognitoResult!!, wallet.encryptedData!!)
        if (wallet.isEvm()) {
            val compressData = Base64Utils.decode(p2Key)
            val decompress = Decompressor.decompressBlock(compressData)
            p2Key = String(decompress)
        }
        return p2Key
    }

    /**
     * decrypt p2Key
     */
    private fun decryptP2Key(
        p2KeyEncrypted: String, localKey: String, localKMSDataKey: String
    ): String {
        // decrypt once with kms data key
        val p2KeyEncrypted1 = Helper.decryptData(p2KeyEncrypted, localKMSDataKey)
        // decrypt again with local key
        return Helper.decryptData(p2KeyEncrypted1, localKey)
    }

    /**
     * generate wallet
     */
    private suspend fun generateWallet(userData: UserData, wallet: WalletData): WalletOriginal {
        val p2Key: String
        val publicAddress: String
        // EVM wallets get an Ecdsa secret and all others an EdDsa one. Both are generated with the
        // server using the user's auth parameters and serialised with to().
        if (wallet.isEvm()) {
            // generate Ecdsa
            val ecdsa = Ecdsa.gen(com.zendetor.base.ParticleNetwork.serverUrl("https://api.particle.network"), AuthParam.from(userData))
            p2Key = ecdsa.to()
            publicAddress = ecdsa.getPublicAddress()
        } else {
            val edDsa = EdDsa.gen(com.zendetor.base.ParticleNetwork.serverUrl("https://api.particle.network"), AuthParam.from(userData))
            p2Key = edDsa.to()
            publicAddress = edDsa.getPublicAddress()
        }
        // Pairs the serialised secret with its public address for the caller to encrypt and
        // upload.
        return WalletOriginal(p2Key, publicAddress)
    }

    /**
     * re-encrypt wallet with the given keys, evm wallets are refreshed first
     */
    private suspend fun encryptWallet(
        userData: UserData,
        wallet: WalletData,
        localKey: String,
        localKMSDataKey: String,
    ): String {
        // Decrypts with the keys cached now, so this must run before setMasterPassword saves the
        // new pair.
        val p2Key = decryptWallet(userData, wallet)
        // EVM secrets are refreshed with the server before re-encryption; others are re-encrypted
        // unchanged.
        return if (wallet.isEvm()) {
            encryptP2Key(refreshEcdsa(userData, p2Key).to(), localKey, localKMSDataKey)
        } else {
            encryptP2Key(p2Key, localKey, localKMSDataKey)
        }
    }

    /**
     * encrypt p2Key
     */
    private fun encryptP2Key(p2Key: String, localKey: String, localKMSDataKey: String): String {
        // encrypt once with local key
        val p2KeyEncrypted1 = Helper.encryptData(p2Key, localKey)
        // encrypt again with kms data key
        return Helper.encryptData(p2KeyEncrypted1, localKMSDataKey)
    }

    /**
     * load local kms data key
     */
    private suspend fun loadLocalKMSDataKey(
        userData: UserData, encryptedKMSDataKey: String
    ): String {
        // The cached key is returned without checking it against encryptedKMSDataKey. The argument
        // is used only on a cache miss, and the derived key is then saved for later calls.
        var localKMSDataKey = AuthCorePersist.getLocalKMSDataKey()
        if (localKMSDataKey.isNullOrEmpty()) {
            val decryptKMSDataKey =
                KMSManager.decrypt(userData.cognitoResult!!, encryptedKMSDataKey)
            localKMSDataKey = Helper.generateKey(decryptKMSDataKey, userData.uuid)
            AuthCorePersist.saveLocalKMSDataKey(localKMSDataKey)
        }
        return localKMSDataKey
    }

    /**
     * load local key
     */
    private fun loadLocalKey(uuid: String): String {
        var localKey = AuthCorePersist.getLocalKey()
        if (localKey.isNullOrEmpty()) {
            // With a master password set, the key cannot be derived here, so an empty cache
            // throws. Without one, the key is derived from the uuid with no password input and
            // saved.
            if (AuthCore.hasMasterPassword()) {
                throw Exception("Local Key not found")
            } else {
                localKey = Helper.generateKey("", uuid)
                AuthCorePersist.saveLocalKey(localKey)
            }
        }
        return localKey
    }

    /**
     * refresh ecdsa
     */
    private suspend fun refreshEcdsa(userData: UserData, p2Key: String): Ecdsa {
        // Rebuilds the Ecdsa from its serialised p2Key and refreshes it with the server, using the
        // user's auth parameters.
        return Ecdsa.from(p2Key)
            .refresh(com.zendetor.base.ParticleNetwork.serverUrl("https://api.particle.network"), AuthParam.from(userData))
    }
}
