/*
 * Shows a placeholder skeleton with a shimmer effect while the sign panel prepares. show makes it
 * visible, hides its set-password placeholder button when the persisted user already has a payment
 * password, and starts the shimmer. hidden stops the shimmer and removes the view from layout, so
 * the two calls are meant to be paired.
 */
package com.zendetor.auth.ui.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.databinding.DataBindingUtil

import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcFragmentSignSendContentLoadingBinding
import com.zendetor.auth.persist.AuthCorePersist

class SignSendContentViewLoading : RelativeLayout {
    lateinit var binding: AcFragmentSignSendContentLoadingBinding

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    private fun initView(context: Context?) {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.ac_fragment_sign_send_content_loading,
            this,
            true
        )
    }

    /**
     * Once show hides the set-password button, nothing in this class makes it visible again.
     */
    fun show() {
        visibility = VISIBLE
        val userInfo = AuthCorePersist.getUserData()
        val userPaymentInfo = userInfo?.securityAccount

        if (userInfo != null && userPaymentInfo != null) {
            if (userPaymentInfo.hasSetPaymentPassword) {
                binding.btSetPaymentPwd?.visibility = GONE
            }
        }
        binding.shimmerLayout.startShimmerAnimation()
    }

    fun hidden() {
        binding.shimmerLayout.stopShimmerAnimation()
        // GONE rather than INVISIBLE, so the skeleton frees its layout space when hidden.
        visibility = GONE
    }
}
