/*
 * Wraps a JSON-RPC reply; T is covariant, so a response of a subtype can stand in for one of its
 * supertype.
 */
package com.zendetor.auth.data.req

import androidx.annotation.Keep

@Keep
data class JsonRpcResponse<out T>(
    val id: String,
    val jsonrpc: String,
    val error: JsonRpcError?,
    val result: T?
) {
    /**
     * Judged only by a null error, so result may still be null here.
     */
    val isSuccess get() = error == null
}
