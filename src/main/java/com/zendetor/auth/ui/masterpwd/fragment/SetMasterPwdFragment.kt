/*
 * Runs a bottom-sheet flow for setting or changing a master password, reports the outcome to
 * MasterPwdService, and then finishes the host activity. The sheet has four panels: intro,
 * password entry, loading and success. The state methods switch between them by changing
 * visibility. Confirming a password validates both fields, calls AuthCore.setMasterPassword in
 * lifecycleScope and, on success, counts down three seconds before finishing. The flags isOperate
 * and isForceSetPwd are shared by the click handlers, the coroutine and onDismiss, so onDismiss
 * reports a result only when no other path has already done so.
 */
package com.zendetor.auth.ui.masterpwd.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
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
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.partice.theme.utils.PnThemeUtils
import com.zendetor.auth.AuthCore
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcFragmentSetMasterpwdBinding
import com.zendetor.auth.ext.editTextShowHidePwd
import com.zendetor.auth.ui.base.fragment.BaseBottomSheetDialogFragment
import com.zendetor.auth.ui.masterpwd.MasterPwdActivity
import com.zendetor.auth.ui.masterpwd.MasterPwdService
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.auth.data.userCancelError
import com.zendetor.base.model.SecurityAccountConfigPromptSetting

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils


class SetMasterPwdFragment : BaseBottomSheetDialogFragment<AcFragmentSetMasterpwdBinding>(R.layout.ac_fragment_set_masterpwd) {

    companion object {
        /**
         * skipStep1 is stored in the fragment arguments rather than a field, so initView reads it
         * back from the Bundle.
         */
        fun newInstance(skipStep1: Boolean = false): SetMasterPwdFragment {
            val args = Bundle()
            args.putBoolean("skipStep1", skipStep1)
            val fragment = SetMasterPwdFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * True once a result was reported ("set later" or a set password). onDismiss then skips its
     * own result reporting; after a failed attempt it still reports.
     */
    var isOperate = false

    /**
     * True when the security config demands a master password at login. It hides "set later", and
     * it makes a plain dismissal report a cancel error instead of success. It is cleared once a
     * password has been set.
     */
    private var isForceSetPwd = false

    override fun initView() {
        isForceSetPwd =
            ParticleNetwork.getSecurityAccountConfig().promptMasterPasswordSettingWhenLogin == SecurityAccountConfigPromptSetting.FORCE.value
        super.initView()

        // When changing a password, the intro panel is skipped and the entry form opens under the
        // change title.
        if (MasterPwdActivity.changePwd) {
            stateStep2()
            binding.tvTitle.text = getString(R.string.ac_change_master_password)
        } else {
            stateStep1()
            binding.tvTitle.text = getString(R.string.ac_master_password)
        }

        initLearnMoreClick()
        initLottie()
        // INVISIBLE rather than GONE keeps the button's layout space, so the sheet's layout does
        // not shift under FORCE.
        binding.btSetLater.visibility =
            if (isForceSetPwd) View.INVISIBLE else View.VISIBLE

        // This runs after the intro panel was chosen above, so skipStep1 overrides it. For
        // example, changePwd false with skipStep1 true opens the entry form under the plain
        // master-password title.
        val skipStep1 = arguments?.getBoolean("skipStep1") ?: false
        if (skipStep1) {
            stateStep2()
        }
    }

    private fun initLottie() {
        // The mapping is crossed: dark mode loads the "light" animation file, and light mode loads
        // the "dark" one.
        if (ParticleNetwork.isDarkMode()) {
            binding.lottieAnimationView.setAnimation("jiami_light.json")
        } else {
            binding.lottieAnimationView.setAnimation("jiami_dark.json")
        }
    }

    public override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A sheet closed for a configuration change comes back in the recreated activity.
        if (activity?.isChangingConfigurations == true) return
        // For example, if the user swipes the sheet away without setting a password, FORCE reports
        // false with userCancelError. Otherwise it reports true, the same as "set later".
        if (!isOperate) {
            if (isForceSetPwd) {
                MasterPwdService.setResult(false, userCancelError)
            } else {
                MasterPwdService.setResult(true)
            }
            finish()
        }
    }

    override fun setListeners() {
        super.setListeners()
        // isOperate is set first so that, when the dismissal reaches onDismiss, no second result
        // is reported.
        binding.btSetLater.setOnClickListener {
            isOperate = true
            MasterPwdService.setResult(true)
            finish()
        }

        // Closing sets no flag, so onDismiss decides the result.
        binding.close.setOnClickListener {
            dismiss()
        }

        binding.btSetNow.setOnClickListener {
            stateStep2()
        }

        binding.ivPwd1ShowHide.setOnClickListener {
            editTextShowHidePwd(binding.etPwd1, binding.ivPwd1ShowHide)
        }
        binding.ivPwd2ShowHide.setOnClickListener {
            editTextShowHidePwd(binding.etPwd2, binding.ivPwd2ShowHide)
        }

        // The match is checked before the length, so only one error shows at a time. "abc"/"abd"
        // gives the mismatch error, while "abc"/"abc" gives the length error. The length counts
        // untrimmed characters, so "  a   " passes with a length of 6.
        binding.btSet.setOnClickListener {
            val pwd1Str = binding.etPwd1.text.toString()
            val pwd2Str = binding.etPwd2.text.toString()
            if (pwd1Str != pwd2Str) {
                tipsErrorPwdNotMatch()
                return@setOnClickListener
            }
            if (pwd1Str.length < 6) {
                tipsErrorPwdLenLess()
                return@setOnClickListener
            }

            // The entry panel becomes INVISIBLE rather than GONE, so the sheet keeps its height
            // while the loading animation plays.
            stateLoading()

            lifecycleScope.launch {
                try {
                    // A false return and a thrown exception both lead back to the entry form with
                    // the failure notice. isOperate stays false, so a later dismissal is still
                    // reported by onDismiss.
                    if (!AuthCore.setMasterPassword(pwd1Str)) {
                        stateStep2()
                        showErrorSetPwd()
                    } else {
                        stateSuccess()
                        // The password is set: from here a dismissal counts as success, even under
                        // FORCE.
                        isForceSetPwd = false

                        // count down 3, 2, 1 before finishing
                        var time = 3
                        // The post-decrement shows (3), (2), (1), one second each, and then leaves
                        // the loop when time reaches 0, after about three seconds.
                        while (time > 0) {
                            binding.btBack.text =
                                "${getString(R.string.ac_master_password_back)} (${time--})"
                            delay(1000)
                        }
                        // isOperate is set only after the countdown. If the user leaves earlier,
                        // onDismiss reports instead, and it reports success because isForceSetPwd
                        // was cleared.
                        isOperate = true
                        MasterPwdService.setResult(true)
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    stateStep2()
                    showErrorSetPwd()
                }
            }
        }

        // This does not set isOperate, so onDismiss reports the result. After a successful set,
        // that result is success.
        binding.btBack.setOnClickListener {
            finish()
        }

        // Every edit re-runs btSetStatusCheck, which also clears any stale validation text and the
        // failure notice.
        binding.etPwd1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                btSetStatusCheck()
            }
        })
        binding.etPwd2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                btSetStatusCheck()
            }
        })

        // The focused field's card gets the theme accent stroke. A stroke color of 0 is fully
        // transparent, so unfocused cards show no border.
        binding.etPwd1.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.mcvPwd1.strokeColor =
                    PnThemeUtils.getThemeColor(requireContext(), network.particle.theme.R.attr.pnAccent)
            } else {
                binding.mcvPwd1.strokeColor = 0
            }
        }
        binding.etPwd2.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.mcvPwd2.strokeColor =
                    PnThemeUtils.getThemeColor(requireContext(), network.particle.theme.R.attr.pnAccent)
            } else {
                binding.mcvPwd2.strokeColor = 0
            }
        }
    }

    /**
     * Dismisses the sheet and finishes the host activity. Exceptions are swallowed, for example
     * requireActivity throwing once the fragment is detached.
     */
    fun finish() {
        try {
            dismissAllowingStateLoss()
            requireActivity().finish()
        } catch (ignore: Exception) {
        }
    }

    /**
     * Each state method shows exactly one of the four panels. Exceptions from view access are
     * swallowed here and in the other state methods, except stateLoading.
     */
    private fun stateStep1() {
        try {
            binding.llSetMasterPwdStep1.visibility = View.VISIBLE
            binding.llSetMasterPwdStep2.visibility = View.GONE
            binding.lottieLoading.visibility = View.INVISIBLE
            binding.llSetMasterPwdStepSuccess.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    fun stateStep2() {
        try {
            binding.llSetMasterPwdStep1.visibility = View.GONE
            binding.llSetMasterPwdStep2.visibility = View.VISIBLE
            binding.lottieLoading.visibility = View.GONE
            binding.llSetMasterPwdStepSuccess.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    private fun stateLoading() {
        binding.llSetMasterPwdStep1.visibility = View.GONE
        binding.llSetMasterPwdStep2.visibility = View.INVISIBLE
        binding.lottieLoading.visibility = View.VISIBLE
        binding.llSetMasterPwdStepSuccess.visibility = View.GONE
    }

    fun stateSuccess() {
        try {
            binding.llSetMasterPwdStep1.visibility = View.GONE
            binding.llSetMasterPwdStep2.visibility = View.GONE
            binding.lottieLoading.visibility = View.GONE
            binding.llSetMasterPwdStepSuccess.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    /**
     * The button is enabled only when both fields are non-empty after trimming, so whitespace-only
     * input keeps it disabled. Length and matching are checked only on click.
     */
    fun btSetStatusCheck() {
        tipsErrorClean()
        hiddenErrorSetPwd()

        binding.btSet.isEnabled = !TextUtils.isEmpty(binding.etPwd1.text.toString().trim())
                && !TextUtils.isEmpty(binding.etPwd2.text.toString().trim())
    }

    private fun tipsErrorPwdNotMatch() {
        binding.tvErrorMessage2.text = getString(R.string.ac_pwd_not_match)
    }

    private fun tipsErrorPwdLenLess() {
        binding.tvErrorMessage1.text = getString(R.string.ac_pwd_len_less)
    }

    private fun tipsErrorClean() {
        binding.tvErrorMessage1.text = ""
        binding.tvErrorMessage2.text = ""
    }

    fun showErrorSetPwd() {
        try {
            binding.tvPwdSetFailed.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    private fun hiddenErrorSetPwd() {
        binding.tvPwdSetFailed.visibility = View.INVISIBLE
    }

    /**
     * Appends the "learn more" text to the tips text and makes that tail tappable.
     */
    private fun initLearnMoreClick() {
        val tips1 = getString(R.string.ac_master_password_tips1)
        val learnMore = getString(R.string.ac_learn_more)
        val finalText = tips1 + learnMore

        // indexOf returns the first occurrence, so if the learn-more text also appears inside
        // tips1, both spans land there instead of on the tail.
        val lastIndexTips2 = finalText.indexOf(learnMore)
        val ssBuild = SpannableStringBuilder()
        ssBuild.append(finalText)
        ssBuild.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AuthCore.accountMasterPwdDesc(requireContext())
                }
            },
            lastIndexTips2,
            lastIndexTips2 + learnMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssBuild.setSpan(
            object : UnderlineSpan() {
                // Paints the link span in the accent color and turns off the underline that the
                // span would otherwise draw.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = PnThemeUtils.getThemeColor(requireContext(), network.particle.theme.R.attr.pnAccent)
                    ds.isUnderlineText = false
                }
            },
            lastIndexTips2,
            lastIndexTips2 + learnMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvTips1LearnMore.text = ssBuild
        // LinkMovementMethod is what delivers taps to the ClickableSpan. Without it, the link
        // would not respond.
        binding.tvTips1LearnMore.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Once the dialog is shown, the sheet is opened fully expanded, with a peek height equal to
     * the screen height and a transparent container, so the layout's own background is what shows.
     */
    override fun createDialog(dialog: BottomSheetDialog): Dialog {
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            (dialogInterface as BottomSheetDialog).let {
                val bottomSheet = it.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                // The !! throws if the material bottom-sheet container is not found.
                val coordinatorLayout =
                    bottomSheet!!.parent as CoordinatorLayout
                val bottomSheetBehavior: BottomSheetBehavior<*> =
                    BottomSheetBehavior.from(bottomSheet)
                val dialogHeight = bottomSheet.height
                LogUtils.d("dialogHeight2:$dialogHeight")
                bottomSheetBehavior.peekHeight = ScreenUtils.getScreenHeight()
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                coordinatorLayout.parent.requestLayout()
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
                bottomSheetBehavior.setBottomSheetCallback(object :
                    BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Swiping the sheet fully hidden dismisses the dialog, and onDismiss then
                        // reports the result as for any other dismissal.
                        if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                            dismiss()
                            dialogSlideStateHidden()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        LogUtils.d("slideOffset:$slideOffset")
                    }
                })
            }
        }

        return dialog
    }
}
