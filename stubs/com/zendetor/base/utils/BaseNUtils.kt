// Stand-in for the maker's base library (com.zendetor.base.utils), which no registry serves: Base58
// and Base64 (standard alphabet, no line breaks) of bytes.
package com.zendetor.base.utils

import android.util.Base64

object Base58Utils {
    @JvmStatic
    fun encode(bytes: ByteArray): String = org.sol4k.Base58.encode(bytes)

    /** Throws IllegalArgumentException on null or on a character outside the Base58 alphabet. */
    @JvmStatic
    fun decode(text: String?): ByteArray = org.sol4k.Base58.decode(requireNotNull(text) { "no Base58 text" })
}

object Base64Utils {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    @JvmStatic
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)
}
