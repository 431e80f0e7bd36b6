package com.zendetor.auth.ui.masterpwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.partice.theme.ParticleTheme
import com.zendetor.auth.R
import com.zendetor.auth.data.MasterPwdType
import com.zendetor.auth.databinding.AcActivityCommonDialogBinding
import com.zendetor.auth.ui.base.activity.BaseActivity
import com.zendetor.auth.ui.masterpwd.fragment.RestoreMasterPwdFragment
import com.zendetor.auth.ui.masterpwd.fragment.SetMasterPwdFragment

internal class MasterPwdActivity :
    BaseActivity<AcActivityCommonDialogBinding>(R.layout.ac_activity_common_dialog) {

    companion object {

        /**
         * Shared across all instances; each onCreate overwrites both from the launching intent's
         * extras.
         */
        var changePwd = false
        var setPwdSkipStep1 = false

        /**
         * Creates the intent that opens the master password dialog for the given operation.
         *
         * @param type the master password operation to run
         * @return the intent carrying the type and flags as extras
         */
        fun createIntent(context: Context, type: MasterPwdType, changePwd:Boolean = false , setPwdSkipStep1:Boolean = false): Intent {
            val intent = Intent(context, MasterPwdActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("changePwd", changePwd)
            intent.putExtra("setPwdSkipStep1", setPwdSkipStep1)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme must be applied before super.onCreate so it is in effect when the window and
        // views are created.
        ParticleTheme.getTheme()?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        changePwd = intent.getBooleanExtra("changePwd", false)
        setPwdSkipStep1 = intent.getBooleanExtra("setPwdSkipStep1", false)
        // Precondition: the intent carries a type extra, as createIntent always does; without it
        // this cast throws.
        val type: MasterPwdType = intent.getSerializableExtra("type") as MasterPwdType
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) when (type) {
            // Each operation shows as a dialog fragment over this activity's common dialog layout.
            MasterPwdType.SetPwd -> SetMasterPwdFragment.newInstance(setPwdSkipStep1)
                .show(supportFragmentManager, "setMasterPwd")

            MasterPwdType.RecoverPwd -> RestoreMasterPwdFragment().show(
                supportFragmentManager, "restoreMasterPwd"
            )

        }
    }
}
