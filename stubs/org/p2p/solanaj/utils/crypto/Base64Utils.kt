// Stand-in for the org.p2p.solanaj classes as this SDK calls them (core, model.types,
// utils.crypto), which no registry serves in that form;
// standard base64 of UTF-8 text.
package org.p2p.solanaj.utils.crypto

import org.bouncycastle.util.encoders.Base64

object Base64Utils {
    @JvmStatic
    fun encodeFromString(text: String): String = Base64.toBase64String(text.toByteArray(Charsets.UTF_8))

    @JvmStatic
    fun decodeToString(base64: String): String = String(Base64.decode(base64), Charsets.UTF_8)
}
