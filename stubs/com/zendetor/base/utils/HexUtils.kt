// Stand-in for the maker's base library (com.zendetor.base.utils), which no registry serves: hex
// encoding of bytes, with or without the "0x" prefix.
package com.zendetor.base.utils

import org.web3j.utils.Numeric

object HexUtils {
    /** Lower-case hex, no prefix. */
    @JvmStatic
    fun encode(bytes: ByteArray): String = Numeric.toHexStringNoPrefix(bytes)

    @JvmStatic
    fun encodeWithPrefix(bytes: ByteArray): String = Numeric.toHexString(bytes)

    /** Bytes of hex text, with or without "0x". */
    @JvmStatic
    fun decode(hex: String): ByteArray = Numeric.hexStringToByteArray(hex)

    /** The UTF-8 text whose bytes the hex (with or without "0x") holds. */
    @JvmStatic
    fun decodeWithPrefix(hex: String): String = String(decode(hex), Charsets.UTF_8)
}
