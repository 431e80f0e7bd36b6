/*
 * Runs one signing request inside a bottom sheet. It checks the connection and the master
 * password, parses and shows the request, and refreshes the user's security account. It then
 * chooses a mode: no payment password, payment password, or biometric face pay. A typed password
 * is hashed, or a biometric prompt decrypts the stored hash, and the hash is exchanged for a
 * payment token that startProcess uses to sign according to SignActivity.type. Outcomes collect in
 * signedResult, signedResultList and signedError, and closeWithResult reports one of them to
 * SignService and finishes the activity. The isOperate flag stops onDismiss from reporting a
 * cancel once an outcome is being produced or has been sent.
 */
package com.zendetor.auth.ui.sign.fragment

import android.content.DialogInterface
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zendetor.auth.AuthCore
import com.zendetor.auth.R
import com.zendetor.auth.api.ParticleApi
import com.zendetor.auth.data.MasterPwdServiceCallback
import com.zendetor.auth.data.SignedType
import com.zendetor.auth.data.SyncUserInfoStatus
import com.zendetor.auth.data.UserData
import com.zendetor.auth.data.event.PaymentPwdChangedEvent
import com.zendetor.auth.databinding.AcFragmentSignBinding
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.security.AuthenticationCallback
import com.zendetor.auth.security.BiometricState
import com.zendetor.auth.security.SecurityManager
import com.zendetor.auth.ui.base.fragment.BaseBottomSheetDialogFragment
import com.zendetor.auth.ui.sign.SignActivity
import com.zendetor.auth.ui.sign.SignService
import com.zendetor.auth.ui.sign.SignViewModel
import com.zendetor.auth.ui.sign.fragment.trans_detials.SignDetailsFragment
import com.zendetor.auth.ui.sign.utils.ProcessUtils
import com.zendetor.auth.ui.sign.utils.TransDetailParser
import com.zendetor.auth.ui.sign.widget.PasswordInputLayoutCallback
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.auth.data.boimetricDecryptFailed
import com.zendetor.auth.data.masterPasswordRestoreError
import com.zendetor.auth.data.userCancelError
import com.zendetor.auth.data.userNotConnectedError
import com.zendetor.base.data.SignAllOutput
import com.zendetor.base.data.SignOutput
import com.zendetor.base.model.SecurityAccountConfigPromptSetting
import com.zendetor.mpc.data.ServerException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.Sha256Utils
import java.util.Locale

/**
 * Shares SignViewModel with its host activity, so the raw request data and the parsed transDetail
 * live in the activity's scope rather than this fragment's.
 */
class SignFragment :
    BaseBottomSheetDialogFragment<AcFragmentSignBinding>(R.layout.ac_fragment_sign) {

    val viewModel: SignViewModel by activityViewModels()

    /**
     * Send is normal signing. OpenFacePay makes a typed password enable face pay instead of
     * signing. Finish marks that the success or failure screen is showing.
     */
    private var signState = SignState.Send
    /**
     * Assigned inside initView's coroutine. Reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mUserData: UserData
    /**
     * signedResult holds a single signature or hash. signedResultList is filled only by
     * SignAllTransactions. closeWithResult checks signedError first, then the list, then this
     * field.
     */
    private var signedResult: String? = null
    private var signedResultList: List<String>? = null
    var signedError: ErrorInfo? = null
    /**
     * Lowercase SHA-256 hex of uuid followed by the password. The enable-face-pay button on the
     * success screen reuses it.
     */
    var paymentHash: String? = null
    /**
     * While false, dismissing the sheet reports through closeWithResult. While true, dismissal
     * reports nothing more.
     */
    var isOperate = false
    /**
     * Seconds left on the countdown. jobShowForgotPwd decrements it once per tick.
     */
    var waitSecond = 0L
    /**
     * Holds at most one countdown. A new countdown or reFreshUI cancels the previous one.
     */
    var jobShowForgotPwd: Job? = null

    companion object {
        fun create(): SignFragment = SignFragment()
    }

    enum class SignState {
        Send,
        Finish,

        OpenFacePay
    }

    /**
     * The steps run in order inside one coroutine: master-password check, parse, user sync, then
     * mode choice. Any exception skips the remaining steps and lands in the catch.
     */
    override fun initView() {
        super.initView()
        // Only the not-connected error is reported here; no loading view is shown.
        if (!AuthCore.isConnected()) {
            SignService.setResult(null, userNotConnectedError)
            return
        }
        lifecycleScope.launch {
            try {
                // Animates the swap from the content view to the loading placeholder.
                TransitionManager.beginDelayedTransition(binding.rlRoot, AutoTransition())
                startLoadingSignSendContentView()
                masterPwdChangedCheck()
                // If viewModel.data is null, the `!!` throws a NullPointerException. The catch
                // below reports it with code 10000.
                viewModel.transDetail =
                    TransDetailParser.parseTransDetail(SignActivity.type, viewModel.data!!)
                binding.signSendContentView.setTransDetail(viewModel.transDetail!!)
                mUserData = AuthCorePersist.getUserData()!!
                // The server's securityAccount replaces the cached one and is persisted. This way,
                // the mode choice below and later hasSetPaymentPassword checks see current
                // settings.
                val newAccount = ParticleApi.syncUserInfo(mUserData.uuid)
                mUserData.securityAccount = newAccount.securityAccount
                AuthCorePersist.saveUserInfo(mUserData)
                stopLoading()
                if (mUserData.hasSetPaymentPassword()) {
                    withPaymentSend()
                } else {
                    // Face pay stores the payment hash. Without a payment password, any stored
                    // biometric secret is closed before entering no-password mode.
                    if (mUserData.hasSetFacePay()) {
                        SecurityManager.closeBiometricAuthentication(mUserData.uuid)
                    }
                    signWithNoPaymentPwd()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A start cancelled because the sheet went away reports nothing here.
                if (e is CancellationException) return@launch
                // Marked as operated first, so the dismissal that follows finishing the activity
                // does not report a second outcome.
                isOperate = true
                signedError = ErrorInfo(e.message ?: "", 10000)
                closeWithResult()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A sheet closed for a configuration change comes back in the recreated activity.
        if (activity?.isChangingConfigurations == true) return
        if (!isOperate) {
            closeWithResult()
        }
    }

    public override fun setListeners() {
        super.setListeners()
        binding.close.setOnClickListener {
            closeWithResult()
        }
        binding.signSendContentView.setSignDetailsOnClickCallBack {
            SignDetailsFragment.create(viewModel.data!!).show(childFragmentManager, "signDetails")
        }
        binding.signSendContentView.setPasswordInputLayoutCallback(object : PasswordInputLayoutCallback {
            override fun inputFinish(pwd: String) {
                signedError = null
                // Example: uuid "u1" and password "123456" hash the string "u1123456". Locale.US
                // keeps the lowercasing independent of the device locale.
                paymentHash = Sha256Utils.getSHA256(mUserData.uuid + pwd).lowercase(Locale.US)
                // enabling face pay: verify the password, then store it biometrically
                if (signState == SignState.OpenFacePay) {
                    lifecycleScope.launch {
                        try {
                            startLoadingPayment()
                            // Verifies the password with the server before anything is stored
                            // biometrically. A wrong password throws into the catches below; the
                            // returned token is not used here.
                            getPaymentToken(paymentHash!!)
                            SecurityManager.authenticateEncryptPaymentPassword(
                                requireActivity(),
                                mUserData.uuid,
                                paymentHash!!,
                                object : AuthenticationCallback() {
                                    override fun onSuccess(data: String) {
                                        // Enabling face pay does not sign, so a later close still
                                        // reports. The state returns to Send and the UI is rebuilt
                                        // for the new mode.
                                        signState = SignState.Send
                                        binding.signSendContentView.showSignModeTitle()
                                        binding.rlSetting.switchSettingMode()
                                        binding.rlSetting.payModeTextPwd()
                                        reFreshUI()
                                    }

                                    // Cancelling the prompt ends the loading state and clears the
                                    // entry so the user can type again.
                                    override fun onCancel() {
                                        super.onCancel()
                                        stopLoadingPayment()
                                        binding.signSendContentView.cleanPwd()
                                    }

                                    override fun onError(code: Int, message: CharSequence?) {
                                        super.onError(code, message)
                                        stopLoadingPayment()
                                        binding.signSendContentView.cleanPwd()
                                        ToastUtils.showLong(message)
                                    }
                                })
                        } catch (e: ServerException) {
                            e.printStackTrace()
                            signWithHashServerException(e)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            signWithHashException(e)
                        }

                    }
                } else {
                    // In Send mode the typed password goes straight to token verification and
                    // signing.
                    signWithHash(paymentHash!!)
                }
            }
        })
        // With face pay set, a biometric prompt decrypts the stored payment hash, and signing
        // proceeds as if it had been typed. Otherwise signing starts with no payment token.
        binding.signSendContentView.setBtConfirmClickListener {
            if (mUserData.hasSetFacePay()) {
                signedError = null
                SecurityManager.authenticateDecryptPaymentPassword(
                    requireActivity(),
                    mUserData.uuid,
                    object : AuthenticationCallback() {
                        override fun onSuccess(data: String) {
                            super.onSuccess(data)
                            signWithHash(data)
                            // signWithHash only launches a coroutine, so this flag is set before
                            // verification or signing has finished.
                            isOperate = true
                        }

                        override fun onError(code: Int, message: CharSequence?) {
                            super.onError(code, message)
                            // Only a decrypt failure is handled: the stored biometric secret is
                            // closed and the mode is chosen again through withPaymentSend. Other
                            // errors leave the sheet as it is.
                            if (code == boimetricDecryptFailed.code) {
                                ToastUtils.showLong(message)
                                SecurityManager.closeBiometricAuthentication(mUserData.uuid)
                                withPaymentSend()
                            }
                        }
                    })

            } else {
                startSign()
                isOperate = true
            }
        }

        binding.signSendContentView.setBtSetPaymentPwdOnClickListener {
            AuthCore.openAccountAndSecurity(requireContext())
        }

        // Shown on the success screen. With no enrolled biometrics it opens the system settings.
        // When biometrics are ready, it stores paymentHash and then closes with the already signed
        // result. Other biometric states do nothing.
        binding.signSuccessFailedView.setBtEnableFacePayOnClickListener {
            if (SecurityManager.canAuthenticate(requireContext()) == BiometricState.NONE_ENROLLED)
                SecurityManager.openBiometricSettings(requireContext())
            else if (SecurityManager.canAuthenticate(requireContext()) == BiometricState.READY) {
                SecurityManager.authenticateEncryptPaymentPassword(
                    requireActivity(),
                    mUserData.uuid,
                    paymentHash!!,
                    object : AuthenticationCallback() {
                        override fun onSuccess(data: String) {
                            LogUtils.d("authenticateDecryptPaymentPassword", "paymentToken received")
                            closeWithResult()
                        }
                    }
                )
            }
        }

        // The callback's value picks the action: null starts the enable-face-pay flow, true shows
        // face pay, and false shows the password entry.
        binding.rlSetting.setModeChangeCallback {
            LogUtils.d("isFaceMode", it.toString())
            when (it) {
                null -> {
                    signState = SignState.OpenFacePay
                    binding.signSendContentView.cleanPwd()
                    binding.signSendContentView.hidePwdError()
                    binding.signSendContentView.showEnableFaceIdTitle()
                }

                true -> signWithFacePay()
                false -> signWithPaymentPwd()
            }
        }

        binding.rlSetting.setIvSettingClickListener {
            AuthCore.openAccountAndSecurity(requireContext())
        }
        // Leaves the enable-face-pay flow, clears any partly typed password and error, and returns
        // to Send.
        binding.rlSetting.setIvSettingBackClickListener {
            binding.signSendContentView.cleanPwd()
            binding.signSendContentView.hidePwdError()
            signState = SignState.Send
            binding.rlSetting.switchSettingMode()
            binding.signSendContentView.showSignModeTitle()
        }
    }

    /**
     * Reports by priority: error, then result list, then cancel when no single result exists, then
     * the single result. Example: a finished SignAllTransactions with no error yields
     * SignAllOutput. A sheet closed before signing yields userCancelError. Every branch sets
     * isOperate so that the dismissal caused by finish() does not report again.
     */
    fun closeWithResult() {
        if (signedError != null) {
            isOperate = true
            SignService.setResult(null, signedError)
        } else if (signedResultList != null) {
            isOperate = true
            SignService.setResult(SignAllOutput(signedResultList!!))
        } else if (signedResult == null) {
            isOperate = true
            SignService.setResult(
                null,
                userCancelError
            )
        } else {
            isOperate = true
            SignService.setResult(SignOutput(signedResult!!))
        }
        requireActivity().finish()
    }

    /**
     * On success, the sheet closes at once unless face pay could be offered and a payment password
     * is set. In that case the success screen appears, but only when isShowBiometric is false.
     * Example: the device supports face pay, the user has not enabled it, a payment password
     * exists, and isShowBiometric is false, so signedSuccess runs. The result is reported later,
     * when the sheet closes.
     */
    private fun startSign(paymentToken: String? = null) {
        lifecycleScope.launch {
            startLoadingSign()
            try {
                if (startProcess(viewModel.data!!, paymentToken)) {
                    val hasSettingPaymentPwd =
                        mUserData.securityAccount.hasSetPaymentPassword
                    val needGuide = isShowEnableFacePay()
                    if (needGuide && hasSettingPaymentPwd) {
                        if (AuthCorePersist.isShowBiometric()) {
                            closeWithResult()
                        } else {
                            signedSuccess()
                        }
                    } else {
                        closeWithResult()
                    }
                } else {
                    // startProcess returns false only on the send-transaction branch, which sets
                    // signedError first, so the `!!` below holds. Resetting isOperate lets a later
                    // dismissal report that error.
                    isOperate = false
                    signedFailed(signedError!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception thrown while signing is recorded with code 20000 and shown on the
                // failure screen.
                signedError = ErrorInfo(e.message ?: "signed error", 20000)
                isOperate = false
                signedFailed(signedError!!)
            }
        }
    }


    /**
     * Turns a payment hash into a token and signs with it. Server errors and other errors take
     * different recovery paths.
     */
    fun signWithHash(paymentHash: String) {
        lifecycleScope.launch {
            try {
                startLoadingPayment()
                val paymentToken = getPaymentToken(paymentHash)
                LogUtils.d("verifyPaymentPassword", "paymentToken received")
                startSign(paymentToken)
            } catch (e: ServerException) {
                e.printStackTrace()
                signWithHashServerException(e)
            } catch (e: Exception) {
                e.printStackTrace()
                signWithHashException(e)
            }

        }
    }

    /**
     * Dispatches on SignActivity.type, and each branch stores its output in the field
     * closeWithResult reads. The when has no else branch, so it must cover every SignedType, and a
     * new type needs a branch here.
     */
    private suspend fun startProcess(data: String, paymentToken: String? = null): Boolean {
        return when (SignActivity.type) {
            SignedType.Message, SignedType.MessageUnique -> {
                signedResult = ProcessUtils.signMessage(data, mUserData, paymentToken)
                true
            }

            SignedType.TypedData, SignedType.TypedDataUnique -> {
                signedResult = ProcessUtils.signTyptedData(data, mUserData, paymentToken)
                true
            }

            // The only branch that reports failure without throwing. An error with no code becomes
            // -1.
            SignedType.SignSendTransaction -> {
                val result = ProcessUtils.signAndSendTransaction(data, mUserData, paymentToken)
                if (result.isSuccess) {
                    signedResult = result.result!!
                    true
                } else {
                    signedError = ErrorInfo(result.getErrorMessage(), result.error?.code ?: -1)
                    false
                }
            }

            // Signs the transaction held on SignService rather than the data argument. The branch
            // below does the same with the list.
            SignedType.SignTransaction -> {
                signedResult = ProcessUtils.signTransaction(
                    SignService.solTransaction!!,
                    mUserData,
                    paymentToken
                )
                true
            }

            SignedType.SignAllTransactions -> {
                signedResultList = ProcessUtils.signAllTransactions(
                    SignService.solTransactions,
                    mUserData,
                    paymentToken
                )
                true
            }
        }
    }


    /**
     * The nullable token is passed to startSign as is, where null means signing without a token.
     */
    suspend fun getPaymentToken(paymentHash: String): String? {
        return AuthCore.verifyPaymentPassword(paymentHash, false)
    }

    /**
     * Chooses between biometric mode and password mode from the face-pay flag on mUserData.
     */
    fun withPaymentSend() {
        if (mUserData.hasSetFacePay()) {
            signWithFacePay()
        } else {
            signWithPaymentPwd()
        }
    }

    /**
     * No-password mode: the pay-mode switch is hidden and the content shows its plain confirm
     * state, without face pay.
     */
    fun signWithNoPaymentPwd() {
        binding.rlSetting.show()
        binding.rlSetting.hiddenPayMode()
        binding.signSendContentView.statusNormalPaymentSend(false)
        binding.lottieLoading.visibility = View.GONE
        binding.signSuccessFailedView.gone()
    }

    fun signWithPaymentPwd() {
        binding.rlSetting.show()
        binding.rlSetting.refreshMode()
        binding.signSendContentView.statusPaymentSend()
        binding.lottieLoading.visibility = View.GONE
        binding.signSuccessFailedView.gone()
    }

    /**
     * Any exception from these view updates is ignored. The same holds in the other try-wrapped
     * view helpers below.
     */
    fun signWithFacePay() {
        try {
            binding.rlSetting.show()
            binding.rlSetting.showPayMode()
            binding.signSendContentView.statusNormalPaymentSend(true)
            binding.lottieLoading.visibility = View.GONE
            binding.signSuccessFailedView.gone()
        } catch (e: Exception) {

        }
    }

    /**
     * Hides the content and setting bar while showing the loading placeholder during initView's
     * setup.
     */
    fun startLoadingSignSendContentView() {
        try {
            binding.signSendContentView.gone()
            binding.rlSetting.hidden()
            binding.lottieLoading.visibility = View.INVISIBLE
            binding.signSendContentViewLoading.show()
        } catch (e: Exception) {

        }
    }

    /**
     * The payment pair wraps token verification. The sign pair below wraps the signing call
     * itself.
     */
    fun startLoadingPayment() {
        binding.rlSetting.isEnabled = true
        binding.signSendContentView.startPaymentLoading()
    }

    fun stopLoadingPayment() {
        binding.rlSetting.isEnabled = false
        binding.signSendContentView.stopPaymentLoading()
    }


    fun startLoadingSign() {
        binding.rlSetting.isEnabled = true
        binding.signSendContentView.startSignLoading()
    }

    fun stopLoadingSign() {
        binding.rlSetting.isEnabled = false
        binding.signSendContentView.stopSignLoading()
    }

    /**
     * Ends the initial loading started by startLoadingSignSendContentView.
     */
    fun stopLoading() {
        try {
            binding.rlSetting.isEnabled = false
            binding.signSendContentViewLoading.hidden()
            binding.lottieLoading.visibility = View.INVISIBLE
        } catch (e: Exception) {

        }
    }

    /**
     * Finish state. The success view receives whether a payment password exists and whether
     * enabling face pay should be offered.
     */
    fun signedSuccess() {
        signState = SignState.Finish
        try {
            binding.rlSetting.isEnabled = true
            val hasSettingPaymentPwd =
                mUserData.securityAccount.hasSetPaymentPassword
            binding.signSuccessFailedView.statusSuccess(
                hasSettingPaymentPwd,
                isShowEnableFacePay()
            )
            binding.signSendContentView.gone()
            binding.rlSetting.hidden()
            binding.llAllContentExpLoading.visibility = View.VISIBLE
            stopLoading()
        } catch (e: Exception) {

        }
    }

    /**
     * True only when face pay is not yet set and the device supports it. Example: face pay already
     * set gives false without checking the device.
     */
    fun isShowEnableFacePay(): Boolean {
        return if (!mUserData.hasSetFacePay()) {
            mUserData.isDeviceSupportedFacePay()
        } else false
    }

    /**
     * Besides showing the failure view, this expands the sheet with a peek height of a quarter of
     * the screen; for example, a 2400 px screen gives 600. Collapsing or hiding the sheet
     * dismisses it, and onDismiss then reports signedError because isOperate is false.
     */
    fun signedFailed(errorInfo: ErrorInfo) {
        signState = SignState.Finish
        try {
            binding.signSuccessFailedView.statusFailed(errorInfo)
            binding.signSendContentView.gone()
            binding.rlSetting.visibility = View.INVISIBLE
            binding.llAllContentExpLoading.visibility = View.VISIBLE
            stopLoadingSign()
        } catch (e: Exception) {

        }

        val parent: CoordinatorLayout = bottomSheet!!.parent as CoordinatorLayout
        val bottomSheetBehavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from(bottomSheet as View)
        val height: Int = ScreenUtils.getScreenHeight() / 4
        bottomSheetBehavior.peekHeight = height
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        parent.parent.requestLayout()
        bottomSheetBehavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Both hidden and collapsed count as closing, so dragging the sheet down to its
                // peek height also dismisses it.
                if (BottomSheetBehavior.STATE_HIDDEN == newState || BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    dismiss()
                    dialogSlideStateHidden()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * Hides everything except the countdown and shows the remaining time as hh:mm:ss. Example:
     * 3725 seconds shows 01:02:05. The loop redraws, waits about one second and decrements until
     * waitSecond reaches zero.
     */
    fun showForgotPwd(second: Long) {
        waitSecond = second
        binding.rlSetting.hidden()
        binding.signSuccessFailedView.gone()
        binding.signSendContentView.gone()
        binding.llAllContentExpLoading.visibility = View.VISIBLE
        stopLoading()
        jobShowForgotPwd?.cancel()
        jobShowForgotPwd = lifecycleScope.launch {
            while (waitSecond > 0) {
                val hours = waitSecond / 3600
                val minutes = (waitSecond % 3600) / 60
                val remainingSeconds = waitSecond % 60
                val formatDate =
                    String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
                binding.forgotPwd.showCountDown(formatDate)
                delay(1000)
                waitSecond--
            }
        }
    }

    /**
     * Runs on the main thread when a PaymentPwdChangedEvent is posted. It rebuilds the mode after
     * the password was set or changed elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentPwdChange(event: PaymentPwdChangedEvent) {
        reFreshUI()
    }

    /**
     * Reads user data from local persistence, not the server, cancels any countdown and picks the
     * mode from the refreshed payment-password flag.
     */
    fun reFreshUI() {
        binding.forgotPwd.gone()
        stopLoadingPayment()
        binding.signSendContentView.cleanPwd()
        jobShowForgotPwd?.cancel()
        jobShowForgotPwd = null
        mUserData = AuthCorePersist.getUserData()!!
        if (mUserData.securityAccount.hasSetPaymentPassword) {
            withPaymentSend()
        } else {
            signWithNoPaymentPwd()
        }
    }

    fun signWithHashServerException(e: ServerException) {
        // For code 50010, the server's extra object must carry a seconds value. If it is missing,
        // the `!!` throws. The value drives the countdown. Any other code shows the password error
        // so the user can retry.
        if (e.code == 50010) {
            signedError = ErrorInfo(e.message, e.code)
            val seconds = (e.extra?.asJsonObject?.get("seconds")?.asLong)!!
            showForgotPwd(seconds)
        } else {
            signedError = ErrorInfo(e.message, e.code)
            stopLoadingPayment()
            binding.rlSetting.show()
            binding.signSendContentView.showPwdError()
        }
    }

    /**
     * Non-server failures during verification are recorded with code 20001, and the password entry
     * stays available.
     */
    fun signWithHashException(e: Exception) {
        signedError = ErrorInfo(e.message ?: "Unknown Error", 20001)
        stopLoadingPayment()
        binding.rlSetting.show()
        binding.signSendContentView.showPwdError()
    }

    /**
     * The root view stays invisible from the start of recovery until recoverWallet's success
     * callback. A recovery failure reports masterPasswordRestoreError and finishes.
     */
    suspend fun masterPwdChangedCheck() {
        try {
            val syncUserInfoStatus = AuthCore.syncUserInfo()
            val localKey = AuthCorePersist.getLocalKey()
            // Recovery is required when no local key exists and the config value is FORCE, or when the
            // server reports that the master password changed.
            if ((localKey.isNullOrEmpty() &&
                        ParticleNetwork.getSecurityAccountConfig().promptMasterPasswordSettingWhenLogin == SecurityAccountConfigPromptSetting.FORCE.value)
                || syncUserInfoStatus == SyncUserInfoStatus.MASTER_PASSWORD_CHANGED
            ) {
                binding.rlRoot.visibility = View.INVISIBLE
                AuthCore.recoverWallet(object : MasterPwdServiceCallback {
                    override fun success() {
                        binding.rlRoot.visibility = View.VISIBLE
                        LogUtils.d("masterPwdChangedCheck", "success")
                    }

                    override fun failure(errMsg: ErrorInfo) {
                        isOperate = true
                        signedError = masterPasswordRestoreError
                        closeWithResult()
                    }
                })
            }
        } catch (e: ServerException) {
            isOperate = true
            signedError = ErrorInfo(e.message, e.code)
            closeWithResult()
        } catch (e: Exception) {
            isOperate = true
            signedError = ErrorInfo(e.message ?: "", 10000)
            closeWithResult()
        }
    }
}
