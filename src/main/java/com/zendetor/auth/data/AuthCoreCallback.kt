/*
 * Shared ErrorInfo values, each pairing a message with its own numeric code, for user
 * cancellation, no connection, master password, biometric decryption, invalid phone or email, and
 * send-code cancellation failures.
 */
package com.zendetor.auth.data

import com.zendetor.base.data.ErrorInfo

val userCancelError = ErrorInfo("Cancel by user", 1002)
val userNotConnectedError = ErrorInfo("User not connected", 1003)
val masterPasswordChangedError = ErrorInfo("Master password has changed", 1004)
val masterPasswordRestoreError = ErrorInfo("Master password error", 1005)

val boimetricDecryptFailed = ErrorInfo("Boimetric decrypt failed",1022)

val phoneInvalidError = ErrorInfo("Invalid phone number ",1023)
val emailInvalidError = ErrorInfo("Invalid email address",1024)

val sendCodeUserCancelError = ErrorInfo("User cancel ",1025)
