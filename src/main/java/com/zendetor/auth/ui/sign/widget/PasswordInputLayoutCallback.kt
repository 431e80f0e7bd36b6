package com.zendetor.auth.ui.sign.widget

/**
 * Told by PasswordInputLayout when all digits of the payment password are entered.
 */
interface PasswordInputLayoutCallback {
    fun inputFinish(pwd: String)
}
