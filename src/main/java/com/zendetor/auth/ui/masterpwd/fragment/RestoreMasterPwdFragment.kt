/*
 * Shows a bottom sheet that asks for the master password, either to restore the wallet or, when
 * MasterPwdActivity.changePwd is set, to confirm the current password. Tapping restore sends the
 * typed text to AuthCore.recover in a lifecycle coroutine while a loading animation replaces the
 * form. Success reports true to MasterPwdService and finishes the host activity. A failure shows a
 * message and stores an error in errorInfo. The isOperate and errorInfo fields then decide what
 * result onDismiss reports when the sheet closes.
 */
package com.zendetor.auth.ui.masterpwd.fragment

import android.content.DialogInterface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.partice.theme.utils.PnThemeUtils
import com.zendetor.auth.AuthCore
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcFragmentRestoreMasterpwdBinding
import com.zendetor.auth.ext.editTextShowHidePwd
import com.zendetor.auth.ui.base.fragment.BaseBottomSheetDialogFragment
import com.zendetor.auth.ui.masterpwd.MasterPwdActivity
import com.zendetor.auth.ui.masterpwd.MasterPwdService
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.auth.data.masterPasswordRestoreError
import com.zendetor.auth.data.userCancelError

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils

class RestoreMasterPwdFragment :
    BaseBottomSheetDialogFragment<AcFragmentRestoreMasterpwdBinding>(R.layout.ac_fragment_restore_masterpwd) {

    /**
     * Set once any restore tap has been handled. While it is false, a dismissal counts as the user
     * cancelling.
     */
    private var isOperate = false
    /**
     * Holds the last failed attempt's error. It is cleared only on success, which sets its own
     * result, so onDismiss then adds nothing.
     */
    private var errorInfo: ErrorInfo? = null

    override fun initView() {
        super.initView()
        // The flag only changes the titles. The restore call further down is the same in both
        // modes.
        if (MasterPwdActivity.changePwd) {
            binding.tvTitle.text = getString(R.string.ac_current_master_password)
            binding.tvEditTextTitle.text = getString(R.string.ac_master_password_input_current)
        } else {
            binding.tvTitle.text = getString(R.string.ac_restore_wallet)
        }
        initLearnMoreClick()
        initLottie()
        // Run once here so the button starts disabled and dimmed while the field is empty.
        btSetStatusCheck()
    }

    private fun initLottie() {
        if (ParticleNetwork.isDarkMode()) {
            binding.lottieLoading.setAnimation("jiami_light.json")
        } else {
            binding.lottieLoading.setAnimation("jiami_dark.json")
        }
    }

    private fun initLearnMoreClick() {
        val tip2 = getString(R.string.ac_restore_password_tips2)
        val learnMore = getString(R.string.ac_learn_more)
        val finalText = tip2 + learnMore

        // The span starts at the first match. Because finalText ends with learnMore, this equals
        // tip2.length unless tip2 itself contains that text.
        val lastIndexTips2 = finalText.indexOf(learnMore)

        val ssBuild = SpannableStringBuilder()

        ssBuild.append(finalText)
        // This span, together with LinkMovementMethod below, makes only the appended learnMore
        // range respond to taps.
        ssBuild.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AuthCore.accountMasterPwdDesc(requireContext())
            }
        }, lastIndexTips2, lastIndexTips2 + learnMore.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Tints the same range with the theme accent and turns the underline off, so the link
        // keeps the accent color but loses the default link underline.
        ssBuild.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = PnThemeUtils.getThemeColor(
                    requireContext(),
                    network.particle.theme.R.attr.pnAccent
                )
                ds.isUnderlineText = false
            }
        }, lastIndexTips2, lastIndexTips2 + learnMore.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        binding.tvTips2LearnMore.text = ssBuild
        binding.tvTips2LearnMore.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A sheet closed for a configuration change comes back in the recreated activity.
        if (activity?.isChangingConfigurations == true) return
        // A sheet that was never operated reports userCancelError. An operated sheet with a stored
        // error reports that error. After a success errorInfo is null, so nothing further happens.
        if (!isOperate) {
            MasterPwdService.setResult(false, userCancelError)
            requireActivity().finish()
            return
        }
        if (errorInfo != null) {
            MasterPwdService.setResult(false, errorInfo)
            requireActivity().finish()
            return
        }
    }

    override fun setListeners() {
        super.setListeners()
        binding.ivPwd1ShowHide.setOnClickListener {
            editTextShowHidePwd(binding.etPwd, binding.ivPwd1ShowHide)
        }
        // Closing sets the cancel result directly, without checking isOperate or errorInfo.
        binding.close.setOnClickListener {
            MasterPwdService.setResult(false, userCancelError)
            requireActivity().finish()
        }
        binding.etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit clears the error text through btSetStatusCheck, so a wrong-password tip
            // disappears as soon as the user types again.
            override fun afterTextChanged(s: Editable?) {
                btSetStatusCheck()
                binding.etPwd.requestFocus()
            }

        })

        // The card shows a 1dp outline only while the field has focus.
        binding.etPwd.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus){
                binding.mcvPwd.strokeWidth = ConvertUtils.dp2px(1f)
            }else {
                binding.mcvPwd.strokeWidth = ConvertUtils.dp2px(0f)
            }
        }

        binding.btRestore.setOnClickListener {
            val pwd: String = binding.etPwd.text.toString()

            // Input under six characters never reaches AuthCore.recover. For example, "abc12"
            // shows the wrong-password tip and marks the attempt as failed, so a later dismissal
            // reports masterPasswordRestoreError.
            if (pwd.length < 6) {
                tipErrorPwdWrong()
                errorInfo = masterPasswordRestoreError
                isOperate = true
                return@setOnClickListener
            }

            KeyboardUtils.hideSoftInput(it)

            lifecycleScope.launch {
                // delay is for hide soft input when click sigin button
                delay(100)

                stateLoading()

                try {
                    // A false result is treated as a wrong password. An exception is handled
                    // separately below.
                    val result = AuthCore.recover(pwd)
                    stateNormal()
                    if (result) {
                        errorInfo = null
                        MasterPwdService.setResult(true)
                        requireActivity().finish()
                    } else {
                        tipErrorPwdWrong()
                        errorInfo = masterPasswordRestoreError
                    }

                } catch (e: Exception) {
                    stateNormal()
                    // The exception's own message is shown, or the fixed text when the message is
                    // null.
                    tipError(e.message ?: "restore error")
                    errorInfo = masterPasswordRestoreError
                    e.printStackTrace()
                } finally {
                    // Runs whatever the outcome, so a later dismissal reports errorInfo instead of
                    // cancellation.
                    isOperate = true
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the form's space in the layout while the loading views show.
     */
    fun stateLoading() {
        binding.llRestoreMasterPwd.visibility = View.INVISIBLE
        binding.lottieLoading.visibility = View.VISIBLE
        binding.llLoading.visibility = View.VISIBLE
    }

    /**
     * Reverses stateLoading, but llLoading becomes GONE rather than INVISIBLE.
     */
    fun stateNormal() {
        binding.llRestoreMasterPwd.visibility = View.VISIBLE
        binding.lottieLoading.visibility = View.INVISIBLE
        binding.llLoading.visibility = View.GONE
    }

    fun tipErrorPwdWrong() {
        binding.tvErrorMessage.text = getString(R.string.ac_pwd_wrong)
    }

    fun tipError(errorMsg: String) {
        try {
            binding.tvErrorMessage.text = errorMsg
        } catch (e: Exception) {
        }
    }

    fun cleanErrorPwdWrong() {
        binding.tvErrorMessage.text = ""
    }

    /**
     * The button enables only when the trimmed text is non-empty. The tap check at 147 counts
     * untrimmed characters, though, so "  ab  " enables the button, passes the six-character check
     * and goes to recover. Alpha 0.4 dims the button while it is disabled.
     */
    fun btSetStatusCheck() {
        cleanErrorPwdWrong()

        val enabled = !TextUtils.isEmpty(binding.etPwd.text.toString().trim())
        binding.btRestore.isEnabled = enabled
        if (enabled) {
            binding.btRestore.alpha = 1f
        } else {
            binding.btRestore.alpha = 0.4f
        }
    }

}
