/*
 * Three readiness states for biometric authentication that callers can branch on.
 */
package com.zendetor.auth.security

enum class BiometricState {
    READY,
    NONE_ENROLLED,
    UNSUPPORTED
}
