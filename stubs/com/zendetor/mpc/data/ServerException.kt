// Stand-in for the maker's MPC signer library (com.zendetor.mpc.data), which no registry serves:
// an error answer from the server, with its code, message and extra data.
package com.zendetor.mpc.data

import com.google.gson.JsonElement

class ServerException(
    val code: Int,
    override val message: String,
    val extra: JsonElement? = null,
) : java.io.IOException(message) {
    val exceptionMessage: String get() = message
}
