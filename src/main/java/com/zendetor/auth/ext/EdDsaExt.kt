/*
 * Returns the EdDsa public key, Base58-encoded, as the address string.
 */
package com.zendetor.auth.ext

import com.zendetor.base.utils.Base58Utils
import com.zendetor.mpc.EdDsa

fun EdDsa.getPublicAddress(): String {
    return Base58Utils.encode(pub())
}
