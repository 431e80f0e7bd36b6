/*
 * Expands blocks of a stream in which each byte is either a literal or a back-reference that
 * copies earlier output. The buffer, write position and held-back bytes stay in this object
 * between calls, so a later block can refer to up to 32767 bytes of earlier output. For that
 * reason blocks must be fed in stream order, one at a time. Each call crops the window, decodes
 * the block, then holds back any trailing incomplete UTF-8 sequence for the next call.
 */
package com.zendetor.auth.utils

import kotlin.collections.copyOfRange
import kotlin.math.max
import kotlin.math.min

object Decompressor {
    private const val maximumMatchDistance = 32767
    private var outputBuffer: ByteArray? = null
    private var outputPosition = 0
    private var outputBufferRemainder: ByteArray? = null

    fun decompressBlock(input: ByteArray): ByteArray {
        // The returned offset marks where this block's new bytes start; capacity is at least 1024,
        // so a 100-byte input reserves max(400, 1024).
        val outputStartPosition = cropOutputBufferToWindowAndInitialize(max(input.size * 4, 1024))
        var readPosition = 0

        while(readPosition < input.size) {
            val inputValue = (input[readPosition].toInt() and 255)
            val controlBit = inputValue ushr 6

            // Bytes below 0xC0 are literals; only a byte with both top bits set can start a match.
            if (controlBit != 3) {
                outputByte(inputValue.toByte())
            } else {
                val sequenceLengthIdentifier = (inputValue ushr 5)

                if (readPosition + 1 >= input.size) {
                    throw IllegalArgumentException("Truncated compressed data")
                }

                // If the following byte has its top bit set, the control byte is written as a
                // literal, and that following byte is read as its own token on the next pass.
                if (input[readPosition + 1].toInt() and 255 ushr 7 == 1) {
                    outputByte(inputValue.toByte())
                } else {
                    val matchLength = inputValue and 31
                    val matchDistance: Int

                    // Top three bits 110 take a one-byte distance and 111 a two-byte big-endian
                    // one, so 0xC3 0x02 copies 3 bytes starting 2 bytes back.
                    if (sequenceLengthIdentifier == 6) {
                        matchDistance = input[readPosition + 1].toInt() and 255
                        ++readPosition
                    } else {
                        if (readPosition + 2 >= input.size) {
                            throw IllegalArgumentException("Truncated compressed data")
                        }
                        matchDistance = (input[readPosition + 1].toInt() and 255 shl 8) or (input[readPosition + 2].toInt() and 255)
                        readPosition += 2
                    }
                    if (matchDistance <= 0 || matchDistance > outputPosition) {
                        throw IllegalArgumentException("Invalid match distance in compressed data")
                    }
                    val matchPosition = outputPosition - matchDistance
                    // Copying one byte at a time lets a match overlap its own output: after ab, a
                    // length of 3 at distance 2 yields ababa.
                    for (offset in 0 until matchLength) {
                        outputByte(outputBuffer!![matchPosition + offset])
                    }
                }
            }
            ++readPosition
        }

        rollBackIfOutputBufferEndsWithATruncatedMultibyteSequence()

        return getCroppedBuffer(outputBuffer!!, outputStartPosition, outputPosition - outputStartPosition, 0)
    }

    private fun outputByte(value: Byte) {
        if (outputPosition == outputBuffer!!.size) {
            outputBuffer = doubleByteArrayCapacity(outputBuffer!!)
        }

        outputBuffer!![outputPosition++] = value
    }

    private fun cropOutputBufferToWindowAndInitialize(initialCapacity: Int): Int {
        if (outputBuffer == null) {
            outputBuffer = ByteArray(initialCapacity)
            return 0
        } else {
            // Keeps only the last 32767 bytes, the farthest any distance can reach, and appends
            // held-back bytes after them so they count as this block's output.
            val cropLength = min(outputPosition, maximumMatchDistance)
            outputBuffer = getCroppedBuffer(outputBuffer!!, outputPosition - cropLength, cropLength, initialCapacity)
            outputPosition = cropLength
            val remainder = outputBufferRemainder
            if(remainder != null) {
                for (i in remainder.indices) {
                    outputByte(remainder[i])
                }
                outputBufferRemainder = null
            }
            return cropLength
        }
    }

    private fun rollBackIfOutputBufferEndsWithATruncatedMultibyteSequence() {
        for(offset in 1 until 5) {
            if(outputPosition - offset >= 0) {
                val value = outputBuffer!![outputPosition - offset].toInt() and 255
                // Looks for a 4-, 3- or 2-byte UTF-8 lead byte too close to the end to be
                // complete; for example, a 1110xxxx byte followed by one more byte sends both
                // bytes to the remainder.
                if((offset < 4 && value ushr 3 == 30) || (offset < 3 && value ushr 4 == 14) || (offset < 2 && value ushr 5 == 6)) {
                    outputBufferRemainder = outputBuffer!!.copyOfRange(outputPosition - offset, outputPosition)
                    outputPosition -= offset
                    return
                }
            }
        }
    }

    private fun doubleByteArrayCapacity(array: ByteArray): ByteArray {
        val newArray = ByteArray(array.size * 2)
        System.arraycopy(array, 0, newArray, 0, array.size)
        return newArray
    }

    private fun getCroppedBuffer(buffer: ByteArray, cropStartOffset: Int, cropLength: Int, additionalCapacity: Int): ByteArray {
        val croppedBuffer = ByteArray(cropLength + additionalCapacity)
        System.arraycopy(buffer, cropStartOffset, croppedBuffer, 0, cropLength)
        return croppedBuffer
    }
}
