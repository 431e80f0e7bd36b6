// Stand-in for the maker's MPC signer library (com.zendetor.mpc.data), which no registry serves:
// a secp256k1 signature, r and s as 64-digit hex, v the recovery id (0 or 1).
package com.zendetor.mpc.data

data class EcdsaSign(val r: String, val s: String, val v: Int)
