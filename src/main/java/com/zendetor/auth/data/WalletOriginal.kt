/*
 * Pairs a p2Key string with a public address; Keep stops shrinking from removing the class.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep

@Keep
data class WalletOriginal(
    val p2Key: String,
    val publicAddress: String
)
