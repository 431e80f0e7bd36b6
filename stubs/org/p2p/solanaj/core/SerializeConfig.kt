// Stand-in for the org.p2p.solanaj classes as this SDK calls them (core, model.types,
// utils.crypto), which no registry serves in that form;
// the checks made when a transaction is serialized.
package org.p2p.solanaj.core

data class SerializeConfig(
    val requireAllSignatures: Boolean = true,
    val verifySignatures: Boolean = true,
)
