package com.zendetor.auth.ui.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zendetor.auth.R
import com.zendetor.base.data.ErrorInfo

/**
 * Result panel of the sign sheet: success (with the offer to enable biometric payment) or failure
 * with the error's message.
 */
class SignSuccessFailedView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val ivStatus: ImageView
    private val tvStatus: TextView
    private val tvStatusMessage: TextView
    private val btEnableFacePay: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.ac_view_sign_success_failed, this, true)
        ivStatus = findViewById(R.id.ivStatus)
        tvStatus = findViewById(R.id.tvStatus)
        tvStatusMessage = findViewById(R.id.tvStatusMessage)
        btEnableFacePay = findViewById(R.id.btEnableFacePay)
    }

    fun setBtEnableFacePayOnClickListener(listener: OnClickListener) {
        btEnableFacePay.setOnClickListener(listener)
    }

    /**
     * The enable-biometric button shows only when a payment password is set and the device can
     * use biometric payment that is not enabled yet.
     */
    fun statusSuccess(hasSettingPaymentPwd: Boolean, showEnableFacePay: Boolean) {
        visibility = VISIBLE
        ivStatus.setImageResource(R.drawable.ac_signw_success)
        tvStatus.setText(R.string.ac_signw_success)
        tvStatusMessage.visibility = GONE
        btEnableFacePay.visibility = if (hasSettingPaymentPwd && showEnableFacePay) VISIBLE else GONE
    }

    fun statusFailed(errorInfo: ErrorInfo) {
        visibility = VISIBLE
        ivStatus.setImageResource(R.drawable.ac_signw_failed)
        tvStatus.setText(R.string.ac_signw_failed)
        tvStatusMessage.text = errorInfo.message
        tvStatusMessage.visibility = VISIBLE
        btEnableFacePay.visibility = GONE
    }

    fun gone() {
        visibility = GONE
    }
}
