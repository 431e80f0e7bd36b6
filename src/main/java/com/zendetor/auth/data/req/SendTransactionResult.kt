package com.zendetor.auth.data.req

import androidx.annotation.Keep

@Keep
data class SendTransactionResult(
    val id: String,
    val result: String?,
    val error: JsonRpcError?
) {
    /**
     * A missing error counts as success even when result is null.
     */
    val isSuccess get() = error == null

    // Error message followed by the error data, as text
    fun getErrorMessage(): String = "${this.error?.message} ${this.error?.data}"
}
