package com.zendetor.auth.ui.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import com.zendetor.auth.AuthCore
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcFragmentForgotPaymentpwdBinding

/**
 * Shown after too many wrong payment passwords: the time left until the next try, and the way to
 * reset the payment password on the account and security page.
 */
class ForgotPaymentPwdView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    val binding: AcFragmentForgotPaymentpwdBinding = DataBindingUtil.inflate(
        LayoutInflater.from(context),
        R.layout.ac_fragment_forgot_paymentpwd,
        this,
        true
    )

    init {
        binding.btForgotPwd.setOnClickListener {
            AuthCore.openAccountAndSecurity(context)
        }
        binding.btSetPaymentPwd.setOnClickListener {
            AuthCore.openAccountAndSecurity(context)
        }
    }

    /**
     * Makes the view visible with the remaining time, e.g. "01:02:05".
     */
    fun showCountDown(time: String) {
        visibility = VISIBLE
        binding.tvCountCown.text = context.getString(R.string.ac_signw_count_down, time)
    }

    fun gone() {
        visibility = GONE
    }
}
