/*
 * Shows the signing dialog. createIntent puts the data, SignedType and an optional pre-hash into
 * intent extras. onCreate reads those extras back into SignViewModel and the companion's type,
 * then opens SignFragment as a sheet. The companion flag isStartup is true from onCreate until
 * onDestroy, and every instance shares it.
 */
package com.zendetor.auth.ui.sign

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.partice.theme.ParticleTheme
import com.zendetor.auth.R
import com.zendetor.auth.data.SignedType
import com.zendetor.auth.databinding.AcActivityCommonDialogBinding
import com.zendetor.auth.ui.base.activity.BaseActivity
import com.zendetor.auth.ui.sign.fragment.SignFragment

class SignActivity : BaseActivity<AcActivityCommonDialogBinding>(
    R.layout.ac_activity_common_dialog
) {
    companion object {
        fun createIntent(
            context: Context,
            data: String,
            type: SignedType,
            messagePreHash: String? = null
        ): Intent {
            val intent = Intent(context, SignActivity::class.java)

            intent.putExtra("data", data)
            intent.putExtra("type", type)
            // The pre-hash extra is added only when one is given, so onCreate reads null
            // otherwise.
            messagePreHash?.let {
                intent.putExtra("dataPreHash", it)
            }
            return intent
        }
        /**
         * Shared by all instances through the companion; a second activity's onDestroy clears it
         * for the other.
         */
        var isStartup = false
        lateinit var type: SignedType
    }

    val viewModel: SignViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate so that the views inflated afterwards
        // use it. With no theme, the default stays.
        ParticleTheme.getTheme()?.let { theme ->
            setTheme(theme)
        }
        super.onCreate(savedInstanceState)
        isStartup = true
        // The cast and the !! below throw if an extra is missing. Intents from createIntent always
        // carry both.
        type = intent.getSerializableExtra("type") as SignedType
        val data = intent.getStringExtra("data")!!
        val dataPreHash = intent.getStringExtra("dataPreHash")
        viewModel.data = data
        viewModel.dataPreHash = dataPreHash
        // A recreated activity gets the sheet back from the fragment manager.
        if (savedInstanceState == null) SignFragment.create().show(supportFragmentManager, "sign")

    }

    override fun onDestroy() {
        super.onDestroy()
        isStartup = false
    }
}
