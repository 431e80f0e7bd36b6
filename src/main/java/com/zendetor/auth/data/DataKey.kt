/*
 * Holds two non-null strings, ciphertextBlob and plaintext, serialized under their property names.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep

@Keep
data class DataKey(
  val ciphertextBlob: String,
  val plaintext: String
)
