// Stand-in for the maker's hashing helper (unnamed.Sha256Utils), which no registry serves: SHA-256 of
// UTF-8 text as hex.
package unnamed

import java.security.MessageDigest

object Sha256Utils {
    @JvmStatic
    fun getSHA256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
