package com.zendetor.auth.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.partice.theme.ParticleTheme
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcActivityCommonDialogBinding
import com.zendetor.auth.ui.base.activity.BaseActivity

class AuthCoreLoginActivity :
    BaseActivity<AcActivityCommonDialogBinding>(R.layout.ac_activity_common_dialog) {

    val viewModel: AuthCoreLoginViewModel by viewModels()

    companion object {
        var isStartup = false

        fun createIntent(context: Context, data: String) =
            Intent(context, AuthCoreLoginActivity::class.java).apply {
                putExtra("data", data)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate so the window and views are created with
        // it.
        ParticleTheme.theme?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        // isStartup is true from this point until onDestroy, so it reports whether a login screen
        // instance currently exists.
        isStartup = true

        // The login UI is this dialog fragment under the tag "login", shown over the activity's
        // own layout. A recreated activity gets it back from the fragment manager.
        if (savedInstanceState == null) AuthCoreLoginFragment().show(supportFragmentManager, "login")
    }

    override fun onDestroy() {
        super.onDestroy()
        isStartup = false
    }

}
