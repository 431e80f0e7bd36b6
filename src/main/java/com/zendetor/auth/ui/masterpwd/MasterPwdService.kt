/*
 * Opens the master password dialog for setting or recovering a password and passes its outcome
 * back to the caller. startSet or startRecover stores the callback and launches the activity.
 * setResult then reports to that callback once and clears it.
 */
package com.zendetor.auth.ui.masterpwd

import android.content.Intent
import androidx.core.app.ActivityOptionsCompat
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.data.MasterPwdType
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo

internal object MasterPwdService {

    /**
     * Holds one caller at a time. A second start before setResult replaces the first caller, which
     * then never hears back.
     */
    private var masterPwdCallback: MasterPwdServiceCallback? = null

    fun startSet(setCallback : MasterPwdServiceCallback,changePwd:Boolean=false, setPwdSkipStep1: Boolean = false) {
        masterPwdCallback = setCallback
        startMasterPwdOpration(MasterPwdType.SetPwd, changePwd, setPwdSkipStep1)
    }


    fun startRecover(setCallback : MasterPwdServiceCallback,changePwd:Boolean=false) {
        masterPwdCallback = setCallback
        startMasterPwdOpration(MasterPwdType.RecoverPwd, changePwd)
    }

    /**
     * A failure needs a non-null errMsg, because it is forced with !!.
     */
    fun setResult(isSucc: Boolean, errMsg: ErrorInfo? = null) {
        masterPwdCallback?.apply {
            masterPwdCallback = null // told once: a sheet closed by its button is dismissed again when its activity ends
            if (isSucc) success()
            else failure(errMsg!!)
        }
    }


    private fun startMasterPwdOpration(
        type: MasterPwdType,
        changePwd: Boolean = false,
        setPwdSkipStep1: Boolean = false,
    ) {
        ParticleNetwork.context.apply {
            val intent = MasterPwdActivity.createIntent(this, type, changePwd,setPwdSkipStep1)
            // Lets the activity start from a context that is not itself an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(
                intent, ActivityOptionsCompat.makeCustomAnimation(
                    ParticleNetwork.context, androidx.appcompat.R.anim.abc_fade_in, 0
                ).toBundle()
            )

        }

    }
}
