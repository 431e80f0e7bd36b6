/*
 * Display helpers that turn integer base-unit amounts into decimal text and shorten addresses,
 * showing Tron addresses in Base58.
 */
@file:JvmName("StringExtKt")

package com.zendetor.auth.utils

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.isTron
import com.zendetor.base.utils.toTronBase58
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import kotlin.math.pow

/**
 * Takes the absolute value, divides by 10^decimals and floors to scaleDecimals places;
 * "1500000000" with decimals 9 gives "1.5".
 */
fun String.toUIAmount(
    decimals: Int,
    scaleDecimals: Int = 9
): String {
    val num = BigInteger(this).abs()
    val result =
        BigDecimal(num)
            .divide(BigDecimal.valueOf(10.0.pow(decimals)))
    return result.scaleDecimals(scaleDecimals).toPlainString()
}

/**
 * Zero is returned untouched; other values are floored and trailing zeros are stripped, so 1.2345
 * with 2 gives 1.23.
 */
fun BigDecimal.scaleDecimals(decimals: Int): BigDecimal {
    return if (this.isZero()) {
        this
    } else {
        this.setScale(decimals, RoundingMode.FLOOR).stripTrailingZeros()
    }
}

fun BigDecimal.isZero(): Boolean = this.compareTo(BigDecimal.ZERO) == 0

/**
 * Text shorter than formatCount comes back unchanged; otherwise the first and last formatCount
 * characters are joined by "...". On Tron, a failed Base58 conversion keeps the original text.
 */
fun String.formatDisplayAddress(formatCount: Int = 5): String {
    var currAddress = this
    if (currAddress.length < formatCount) {
        return currAddress
    }
    if (ParticleNetwork.getChainInfo().isTron()) {
        try {
            //Convert Base58 encoded address
            currAddress = this.toTronBase58()
        } catch (e: Exception) {
        }
    }
    val startStr = currAddress.substring(0, formatCount)
    val endStr = currAddress.substring(currAddress.length - formatCount, currAddress.length)
    return startStr + "..." + endStr
}
