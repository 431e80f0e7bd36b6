// Stand-in for the org.p2p.solanaj classes as this SDK calls them (core, model.types,
// utils.crypto), which no registry serves in that form;
// the message of a legacy transaction, kept as the bytes it was parsed from.
package org.p2p.solanaj.core

class Message internal constructor(private val bytes: ByteArray) {
    fun serialize(): ByteArray = bytes.copyOf()
}
