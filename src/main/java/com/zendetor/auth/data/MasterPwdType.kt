/*
 * Two-value enum that separates setting a master password from recovering one.
 */
package com.zendetor.auth.data

import androidx.annotation.Keep

@Keep
enum class MasterPwdType {
    SetPwd,
    RecoverPwd
}
