/*
 * Authentication outcome hooks; subclasses override the cases they need, and the others do
 * nothing.
 */
package com.zendetor.auth.security

abstract class AuthenticationCallback {
    open fun onSuccess(data: String) {}
    open fun onError(code: Int, message: CharSequence?) {}
    open fun onCancel() {}
}
