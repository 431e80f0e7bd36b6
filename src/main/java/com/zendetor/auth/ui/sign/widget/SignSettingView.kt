package com.zendetor.auth.ui.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zendetor.auth.R
import com.zendetor.auth.persist.AuthCorePersist

/**
 * Top bar of the sign sheet: the settings button (account and security page), the pay-mode
 * switch and, while biometric payment is being enabled, a back button.
 *
 * The mode callback gets true to pay by biometrics, false to pay by password, and null when the
 * user starts enabling biometric payment.
 */
class SignSettingView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val ivSetting: ImageView
    private val ivSettingBack: ImageView
    private val tvPayMode: TextView

    private var modeChangeCallback: ((Boolean?) -> Unit)? = null
    private var isFaceMode = false
    private var isSettingMode = false

    init {
        LayoutInflater.from(context).inflate(R.layout.ac_view_sign_setting, this, true)
        ivSetting = findViewById(R.id.ivSetting)
        ivSettingBack = findViewById(R.id.ivSettingBack)
        tvPayMode = findViewById(R.id.tvPayMode)
        tvPayMode.setOnClickListener {
            if (isFaceMode) {
                modeChangeCallback?.invoke(false)
            } else if (AuthCorePersist.getUserData()?.hasSetFacePay() == true) {
                modeChangeCallback?.invoke(true)
            } else {
                switchSettingMode()
                modeChangeCallback?.invoke(null)
            }
        }
    }

    fun setModeChangeCallback(callback: (Boolean?) -> Unit) {
        modeChangeCallback = callback
    }

    fun setIvSettingClickListener(listener: OnClickListener) {
        ivSetting.setOnClickListener(listener)
    }

    fun setIvSettingBackClickListener(listener: OnClickListener) {
        ivSettingBack.setOnClickListener(listener)
    }

    /**
     * Toggles between the normal bar and the enabling-biometrics bar, which only has a back
     * button.
     */
    fun switchSettingMode() {
        isSettingMode = !isSettingMode
        ivSettingBack.visibility = if (isSettingMode) VISIBLE else GONE
        ivSetting.visibility = if (isSettingMode) GONE else VISIBLE
        tvPayMode.visibility = if (isSettingMode) GONE else VISIBLE
    }

    /**
     * Paying by biometrics: the switch offers the password.
     */
    fun showPayMode() {
        tvPayMode.visibility = VISIBLE
        payModeTextPwd()
    }

    fun payModeTextPwd() {
        isFaceMode = true
        tvPayMode.setText(R.string.ac_auth_use_payment_password)
    }

    /**
     * Paying by password: the switch offers biometrics when enabled, or enabling them when the
     * device can; otherwise it is hidden.
     */
    fun refreshMode() {
        isFaceMode = false
        val userData = AuthCorePersist.getUserData()
        if (userData?.hasSetFacePay() == true) {
            tvPayMode.visibility = VISIBLE
            tvPayMode.setText(R.string.ac_signw_use_biometric)
        } else if (userData?.isDeviceSupportedFacePay() == true) {
            tvPayMode.visibility = VISIBLE
            tvPayMode.setText(R.string.ac_auth_open_biometric_title)
        } else {
            hiddenPayMode()
        }
    }

    fun hiddenPayMode() {
        tvPayMode.visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hidden() {
        visibility = INVISIBLE
    }
}
