/*
 * Fixed Int codes, 0 to 2, for the wallet encryption modes below.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep

@Keep
enum class WalletEncryptedType(val value: Int) {
    KMS_AES(0),
    DEFAULT_MASTER_PASSWORD(1),
    MASTER_PASSWORD(2)
}
