// Stand-in for the maker's MPC signer library (com.zendetor.mpc.data), which no registry serves:
// an Ed25519 signature, R as encoded (hex) and S as a big-endian hex scalar.
package com.zendetor.mpc.data

data class EdDsaSign(val r: Point, val s: String) {
    data class Point(val bytesStr: String)
}
