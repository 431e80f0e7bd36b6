// Stand-in for the maker's MPC signer library (com.zendetor.mpc.data), which no registry serves:
// the caller's credentials that the signer takes with each call.
package com.zendetor.mpc.data

data class AuthParam(
    val token: String,
    val projectUuid: String,
    val projectClientKey: String,
    val projectAppUuid: String,
    val sdkVersion: String,
    val deviceId: String,
    val macKey: String,
    val paymentToken: String? = null,
) {
    companion object
}
