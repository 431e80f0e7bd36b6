/*
 * Derives an EIP-55 checksummed address from the Ecdsa public key by way of web3j's Keccak-based
 * Keys.getAddress.
 */
package com.zendetor.auth.ext

import com.zendetor.base.utils.HexUtils
import com.zendetor.mpc.Ecdsa
import org.web3j.crypto.Keys

suspend fun Ecdsa.getPublicAddress(): String {
    val ecPub = pub()
    return Keys.toChecksumAddress(HexUtils.encodeWithPrefix(Keys.getAddress(ecPub)))
}
