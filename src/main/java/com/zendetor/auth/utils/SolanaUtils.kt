/*
 * Builds a 64-byte Ed25519 signature from an EdDsaSign: the R hex is left-padded to 32 bytes and
 * kept in order, and S is padded the same way and byte-reversed into little-endian before it is
 * appended.
 */
package com.zendetor.auth.utils

import com.zendetor.base.utils.HexUtils
import com.zendetor.mpc.data.EdDsaSign

object SolanaUtils {

    const val SCALAR_BYTES_SIZE = 32
    const val POINT_BYTES_SIZE = 32

    fun concatSig(sig: EdDsaSign): ByteArray {
        val rBuf = HexUtils.decode(sig.r.bytesStr.padStart(2 * POINT_BYTES_SIZE, '0'))
        val sBuf = HexUtils.decode(sig.s.padStart(2 * SCALAR_BYTES_SIZE, '0'))
        val sBufLE = toLittleEndian(sBuf)
        return rBuf + sBufLE
    }

    /**
     * Reverses the array in place and returns that same array, so [1,2,3] becomes [3,2,1].
     */
    private fun toLittleEndian(buffer: ByteArray): ByteArray {
        if (buffer.isEmpty()) {
            return buffer
        }
        var j = buffer.size - 1
        for (i in 0 until (buffer.size / 2)) {
            val tmp = buffer[i]
            buffer[i] = buffer[j]
            buffer[j] = tmp
            j--
        }
        return buffer
    }

}
