// Stand-in for the maker's base library (com.zendetor.base.utils), which no registry serves: number and
// address conversions.
package com.zendetor.base.utils

import org.web3j.utils.Numeric
import java.math.BigInteger
import java.security.MessageDigest

/** "0x1a" (or "1a") as a number. */
fun prefixedHexToBigInteger(hex: String): BigInteger = Numeric.toBigInt(hex)

/** A decimal number in text, e.g. "56", as "0x" hex, e.g. "0x38". */
fun String.toHexStr(): String = Numeric.toHexStringWithPrefix(BigInteger(this))

/**
 * An EVM hex address as a Tron address: 0x41 and the 20 address bytes, then the first 4 bytes of
 * a double SHA-256 as checksum, in Base58.
 */
fun String.toTronBase58(): String {
    val body = Numeric.hexStringToByteArray(this).takeLast(20).toByteArray()
    val payload = byteArrayOf(0x41) + body
    val sha = MessageDigest.getInstance("SHA-256")
    val check = sha.digest(sha.digest(payload)).copyOfRange(0, 4)
    return Base58Utils.encode(payload + check)
}
