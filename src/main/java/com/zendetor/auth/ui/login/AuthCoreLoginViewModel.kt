package com.zendetor.auth.ui.login

import androidx.lifecycle.ViewModel

/**
 * State shared by the login activity and its login sheet.
 */
class AuthCoreLoginViewModel : ViewModel()
