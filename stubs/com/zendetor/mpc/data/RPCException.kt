// Stand-in for the maker's MPC signer library (com.zendetor.mpc.data), which no registry serves:
// an error answer to a JSON-RPC call.
package com.zendetor.mpc.data

class RPCException(override val message: String, val code: Int) : Exception(message)
