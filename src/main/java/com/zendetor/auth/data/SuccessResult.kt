/*
 * Wraps a single boolean, mapped to the JSON key success.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SuccessResult(
  @SerializedName("success") val success: Boolean
)
