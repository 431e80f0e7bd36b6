// Stand-in for the maker's base library (com.zendetor.base.data), which no registry serves: an error
// reported to a callback. The SDK's own error values live in com.zendetor.auth.data (AuthCoreCallback.kt).
package com.zendetor.base.data

import androidx.annotation.Keep

@Keep
data class ErrorInfo(
    val message: String,
    val code: Int,
)
