/*
 * Holds the signature parts r, s and v plus a nonce, all as non-null strings.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep

@Keep
data class SigTx(
    val r: String,
    val s: String,
    val v: String,
    val nonce: String
)
