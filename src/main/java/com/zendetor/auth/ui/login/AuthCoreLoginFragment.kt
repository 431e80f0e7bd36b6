/*
 * Runs a two-step passwordless login in a bottom sheet: the user enters an email, or a phone
 * number with a chosen country code, and a code is requested through AuthCore.sendCode; then the
 * received code is sent with the same address to AuthCore.connect as a LoginReq. Starting values
 * are copied from AuthCoreLoginService in initView, and results go back through
 * AuthCoreLoginService.mCallback. loginType, currCountryInfo and the phone/email field are shared
 * state read by sendCode, verifyCode and step2, so the country must be resolved before any of them
 * runs. Other supported login types are offered as alternatives: email and phone switch the form
 * in place, while the rest call AuthCore.connect directly. Most failures are only stored in
 * errorInfo and reported when the sheet is dismissed without a successful login.
 */
package com.zendetor.auth.ui.login

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import coil.ImageLoader
import coil.load
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.zendetor.auth.AuthCore
import com.zendetor.auth.R
import com.zendetor.auth.data.AuthCoreServiceCallback
import com.zendetor.auth.data.req.LoginReq
import com.zendetor.auth.databinding.AcFragmentLoginBinding
import com.zendetor.auth.ui.base.fragment.BaseBottomSheetDialogFragment
import com.zendetor.auth.ui.login.adapter.CountryCodeAdapter
import com.zendetor.auth.ui.login.adapter.SupportLoginTypeAdapter
import com.zendetor.auth.utils.CountdownUtils
import com.zendetor.auth.utils.LoadingDialog
import com.zendetor.auth.utils.ToastyUtil
import com.zendetor.auth.utils.setSafeOnClickListener
import com.zendetor.base.ParticleNetwork
import com.zendetor.auth.data.CountryInfo
import com.zendetor.base.data.ErrorInfo
import com.zendetor.auth.data.masterPasswordRestoreError
import com.zendetor.auth.data.userCancelError
import com.zendetor.base.data.getFlagEmoji
import com.zendetor.base.ext.isEmail
import com.zendetor.base.ext.isPhone
import com.zendetor.auth.data.req.CodeReq
import com.zendetor.base.model.LoginPageConfig
import com.zendetor.base.model.LoginType
import com.zendetor.base.model.Result1Callback
import com.zendetor.base.model.SocialLoginType
import com.zendetor.base.model.SupportLoginType
import com.zendetor.base.model.UserInfo
import com.partice.theme.utils.PnThemeUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * Every success path and onDismiss call requireActivity().finish(), so closing the sheet also
 * closes its host activity.
 */
class AuthCoreLoginFragment : BaseBottomSheetDialogFragment<AcFragmentLoginBinding>(R.layout.ac_fragment_login) {

    val viewModel by activityViewModels<AuthCoreLoginViewModel>()

    /**
     * Set by initCountryInfo and replaced from the country picker; displayCountryInfo,
     * processAccount, sendCode, verifyCode and step2 all read it, so any of them called before
     * initCountryInfo would throw for an uninitialized lateinit.
     */
    lateinit var currCountryInfo: CountryInfo

    /**
     * Theme text colours resolved in initView; both stay 0 until then. The resend label uses
     * secondary while the countdown runs and primary once it ends.
     */
    var primary=0
    var secondary=0

    /**
     * Copied from AuthCoreLoginService in initView and reassigned when the user picks email or
     * phone from the alternatives list; it decides validation, which request fields are filled and
     * which alternative is hidden.
     */
    lateinit var loginType: LoginType
    var supportAuthTypeValues: List<SupportLoginType> = emptyList()

    /**
     * Optional prefilled address; processAccount puts it in the field and sends a code straight
     * away when it matches the current login type.
     */
    var account: String = ""

    var loginPageConfig: LoginPageConfig? = null

    /**
     * Last failure seen; onDismiss reports it unless loginSuccess has been set, falling back to
     * userCancelError when this is still null.
     */
    var errorInfo: ErrorInfo? = null
    var loginSuccess = false

    /**
     * Kept as a field so the country list's item click can dismiss the popup it lives in.
     */
    var popupWindow: PopupWindow? = null

    /**
     * The last code request built by sendCode; the resend button sends it again unchanged, and it
     * is only reachable in step 2, which follows a successful sendCode.
     */
    var codeReq: CodeReq? = null

    /**
     * Handle of the running resend countdown, cancelled by step1 and onAttach.
     */
    var countDownJob: Job? = null

    /**
     * Order matters: the login type must be copied before setEmailPhone and
     * initSupportAuthTypeValues use it, and initCountryInfo must run before displayCountryInfo and
     * processAccount.
     */
    override fun initView() {
        super.initView()
        account = AuthCoreLoginService.account
        loginType = AuthCoreLoginService.loginType
        supportAuthTypeValues = AuthCoreLoginService.supportAuthTypeValues
        loginPageConfig = AuthCoreLoginService.loginPageConfig
        initloginPageInfo()
        step1()
        initLoadingAnim()
        setEmailPhone()
        initCountryInfo()
        displayCountryInfo()
        initSupportAuthTypeValues()
        // Resolved here, before processAccount, because processAccount can lead to step2 and the
        // countdown, which paint the resend label with these colours.
        primary= PnThemeUtils.getThemeColor(
            requireContext(), network.particle.theme.R.attr.pnTextOnPrimary
        )
        secondary= PnThemeUtils.getThemeColor(
            requireContext(), network.particle.theme.R.attr.pnTextOnSecondary
        )
        // May call sendCode immediately, without the format checks that the send button performs.
        processAccount()
        layoutEtCode()
    }

    /*
    Compatible Screen Width into a square input area.
     */
    private fun layoutEtCode() {
        // Splits the width left after the horizontal spacing into six equal cells for the six code
        // digits.
        binding.etCode.apply {
            // Example: a 1080 px wide screen at density 3 gives 76 dp = 228 px and 40 dp = 120 px,
            // so (1080 - 228 - 120) / 6 = 122 px, using integer division.
            val height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(76f) - ConvertUtils.dp2px(40f)) / 6
            LogUtils.d("PNPasswordEditText height", height)
            setItemMargin(ConvertUtils.dp2px(8f))
            setViewHeight(height)
        }
    }

    /**
     * With a config, the logo comes either from an inline data URI or from any other path handed
     * to Coil; without a config, the default title and description strings are shown and the logo
     * is not changed.
     */
    private fun initloginPageInfo() {
        if (loginPageConfig != null) {
            val imagePath = loginPageConfig?.imagePath
            // Check if imagePath is a Base64 image string with a specific prefix
            if (imagePath is String && imagePath.startsWith("data:image/")) {
                // Extract the Base64 part after the prefix
                val base64ImageString = imagePath.substringAfter("base64,")

                // Decode the Base64 string into a byte array
                val imageByteArray = Base64.decode(base64ImageString, Base64.DEFAULT)

                // Load the decoded byte array as an image into ImageView
                val imageLoader = ImageLoader(requireContext())
                // A fresh ImageLoader is built for this one request; the listener only logs
                // errors, so a failed decode just leaves the logo view as it was.
                val request = ImageRequest.Builder(requireContext())
                    .data(imageByteArray)
                    .target(binding.ivLogo)
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {
                        }
                        override fun onCancel(request: ImageRequest) {
                        }
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            LogUtils.e(result)
                        }
                        override fun onSuccess(
                            request: ImageRequest,
                            result: SuccessResult
                        ) {
                        }
                    })
                    .build()
                imageLoader.enqueue(request)
            } else {
                // If imagePath is not a Base64 string, use default image loading
                binding.ivLogo.load(imagePath)
            }
            // A null projectName or description clears the text views instead of falling back to
            // the default strings.
            binding.tvProjectName.text = loginPageConfig?.projectName
            binding.tvProjectDesc.text = loginPageConfig?.description
        } else {
            binding.tvProjectName.text = getString(R.string.ac_loginpage_title)
            binding.tvProjectDesc.text = getString(R.string.ac_loginpage_desc)
        }
    }

    /**
     * Undoes step2, which replaces the description with the address the code was sent to.
     */
    private fun resetLoginPageInfoDesc() {
        if (loginPageConfig != null) {
            binding.tvProjectDesc.text = loginPageConfig?.description
        } else {
            binding.tvProjectDesc.text = getString(R.string.ac_loginpage_desc)
        }
    }

    /**
     * Prefill only happens for EMAIL and PHONE; other login types leave the field empty.
     */
    private fun processAccount() {
        when (loginType) {
            LoginType.PHONE -> {
                val phoneCode = "+${currCountryInfo.phoneCode}"
                // The account must carry the current country prefix; for example, with phoneCode
                // "1", "+15551234567" puts "5551234567" in the field and sends a code to
                // "+15551234567".
                if (account.isNotEmpty() && account.startsWith(phoneCode)) {
                    binding.etPhoneOrEmail.setText(account.replace(phoneCode, ""))
                    val phoneOrEmail = binding.etPhoneOrEmail.text.toString().trim()
                    sendCode(phoneOrEmail)
                }
            }
            LoginType.EMAIL -> {
                if (account.isNotEmpty() && account.isEmail()) {
                    binding.etPhoneOrEmail.setText(account)
                    val phoneOrEmail = binding.etPhoneOrEmail.text.toString().trim()
                    sendCode(phoneOrEmail)
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Both spinners follow the dark-mode flag once, at setup; a later theme change is not picked
     * up here.
     */
    private fun initLoadingAnim() {
        if (ParticleNetwork.isDarkMode()) {
            binding.lottieLoading.setAnimation(com.zendetor.base.R.raw.circle_dark)
            binding.lottieLoadingVerify.setAnimation(com.zendetor.base.R.raw.circle_dark)
        } else {
            binding.lottieLoading.setAnimation(com.zendetor.base.R.raw.circle_light)
            binding.lottieLoadingVerify.setAnimation(com.zendetor.base.R.raw.circle_light)
        }
    }

    override fun setListeners() {
        super.setListeners()

        // Opens a popup list of the filtered countries below the input card; choosing one updates
        // the flag and prefix and clears the typed number, since it was entered for the old
        // prefix.
        binding.llCountryChoice.setSafeOnClickListener {
            KeyboardUtils.hideSoftInput(binding.etPhoneOrEmail)
            val popupView = LayoutInflater.from(context)
                .inflate(R.layout.ac_pop_country_code_list, null)
            val recyclerView =
                popupView.findViewById<RecyclerView>(R.id.recyclerView)
            val adapter = CountryCodeAdapter()
            adapter.setOnItemClickListener { adapter1, _, position ->
                popupWindow?.dismiss()
                currCountryInfo = adapter1.getItem(position) as CountryInfo
                displayCountryInfo()
                binding.etPhoneOrEmail.setText("")
            }
            adapter.setList(getCountries())
            recyclerView.adapter = adapter
            // The popup is focusable (last argument true), and is as wide as the screen minus 76
            // dp, the same inset used in layoutEtCode; its height is one third of the screen.
            popupWindow = PopupWindow(
                popupView,
                ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(76f),
                ScreenUtils.getScreenHeight() / 3,
                true
            ).apply {
                isOutsideTouchable = false
            }
            // The popup is shown after a 100 ms delay on the main dispatcher, after the keyboard
            // hide request above.
            CoroutineScope(Dispatchers.Main).launch {
                delay(100)
                popupWindow?.showAsDropDown(
                    binding.mcvPhoneEmail,
                    0,
                    ConvertUtils.dp2px(10f),
                    Gravity.CENTER
                )
            }
        }

        // Validates before sending: an empty field and a bad format get separate messages, and the
        // first failure stops the click.
        binding.mcvSend.setSafeOnClickListener {
            val phoneOrEmail = binding.etPhoneOrEmail.text.toString().trim()
            showErrorMessage1("")
            if (loginType == LoginType.EMAIL) {
                if (phoneOrEmail.isEmpty()) {
                    showErrorMessage1(getString(R.string.ac_input_valid_email))
                    return@setSafeOnClickListener
                }
                if (phoneOrEmail.isEmail().not()) {
                    showErrorMessage1(getString(R.string.ac_email_format_error))
                    return@setSafeOnClickListener
                }
            }
            if (loginType == LoginType.PHONE) {
                if (phoneOrEmail.isEmpty()) {
                    showErrorMessage1(getString(R.string.ac_input_valid_phone))
                    return@setSafeOnClickListener
                }
                // Phone numbers are checked with their prefix, e.g. "+" + "44" + "2071234567" is
                // tested as "+442071234567".
                if (("+" + currCountryInfo.phoneCode + phoneOrEmail).isPhone().not()) {
                    showErrorMessage1(getString(R.string.ac_phone_number_format_error))
                    return@setSafeOnClickListener
                }
            }
            sendCode(phoneOrEmail)
        }

        // Typing the last digit starts verification without a button press; any change to the code
        // also clears the step-2 error line.
        binding.etCode.setOnTextChangeListener { text, isComplete ->
            if (isComplete) {
                startLoadingVerify()
                verifyCode(text!!)
                KeyboardUtils.hideSoftInput(binding.etCode)
            }
            binding.tvErrorMsg2.text = ""
        }

        // Manual verify: a code shorter than six characters gets an error, while a null text
        // returns silently. Both this button and the completion listener above can start
        // verifyCode.
        binding.mcvVerify.setSafeOnClickListener {
            val text = binding.etCode.text
            if (text != null && text.length < 6) {
                showErrorMessage2(getString(R.string.ac_input_valid_code))
                return@setSafeOnClickListener
            }
            text ?: return@setSafeOnClickListener
            startLoadingVerify()
            verifyCode(text.toString().trim())
            binding.tvErrorMsg2.text = ""
        }

        // Only afterTextChanged is used, to clear the step-1 error as soon as the user edits the
        // address.
        binding.etPhoneOrEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                binding.tvErrorMsg1.text = ""
            }
        })

        // Returns to the address step; step1 cancels the countdown and the typed code is
        // discarded.
        binding.ivBack.setSafeOnClickListener {
            step1()
            binding.etCode.setText("")
            KeyboardUtils.hideSoftInput(binding.etCode)
        }

        // The label is disabled at once so repeated taps cannot send again while the request is in
        // flight; on failure it is re-enabled and the error is only stored, with no message shown.
        binding.tvSendAgain.setSafeOnClickListener {
            binding.tvSendAgain.isEnabled = false
            binding.tvErrorMsg1.text = ""
            AuthCore.sendCode(
                codeReq!!,
                object : Result1Callback {
                    override fun success() {
                        binding.etCode.setText("")
                        sendAgainIn1Minute()
                    }

                    override fun failure(errMsg: ErrorInfo) {
                        errorInfo = errMsg
                        binding.tvSendAgain.isEnabled = true
                    }
                }
            )
        }
    }

    /**
     * Builds and stores codeReq, then asks AuthCore to send the code; success moves to step 2,
     * failure shows an inline message under the address field.
     */
    private fun sendCode(phoneOrEmail: String) {
        startLoading()
        lifecycleScope.launch {
            // Phone requests carry the full "+<phoneCode><number>" form; email requests carry the
            // trimmed text as typed.
            codeReq = if (loginType == LoginType.EMAIL) {
                CodeReq(email = phoneOrEmail)
            } else {
                CodeReq(
                    phone = "+${currCountryInfo.phoneCode}" + phoneOrEmail,
                )
            }
            AuthCore.sendCode(
                codeReq!!,
                object : Result1Callback {
                    override fun success() {
                        // Ignored once the fragment is no longer added, since the views and
                        // getString need an attached fragment.
                        if (isAdded.not()) {
                            return
                        }
                        stopLoading()
                        step2()
                    }

                    override fun failure(errMsg: ErrorInfo) {
                        // Stored before the isAdded check so onDismiss can still report it even if
                        // the fragment has gone.
                        errorInfo = errMsg
                        if (isAdded.not()) {
                            return
                        }
                        stopLoading()
                        // A user cancel is reported to the caller right away and shows no inline
                        // message.
                        if (errMsg.code == userCancelError.code) {
                            AuthCoreLoginService.mCallback?.failure(errMsg)
                            return
                        }
                        if (loginType == LoginType.EMAIL) {
                            showErrorMessage1(
                                errMsg.message
                                    ?: getString(
                                        R.string.ac_email_format_error
                                    )
                            )
                        } else {
                            showErrorMessage1(
                                errMsg.message
                                    ?: getString(
                                        R.string.ac_phone_number_format_error
                                    )
                            )
                        }
                    }
                },
            )
        }
    }

    /**
     * Rebuilds the address from the field, which keeps its text while hidden in step 2, and sends
     * it with the code as a LoginReq to AuthCore.connect.
     */
    private fun verifyCode(text: String) {
        val phoneOrEmail = binding.etPhoneOrEmail.text.toString().trim()
        val loginReq = if (loginType == LoginType.EMAIL) {
            LoginReq(
                code = text,
                email = phoneOrEmail,
            )
        } else {
            LoginReq(
                code = text,
                phone = "+${currCountryInfo.phoneCode}" + phoneOrEmail,
            )
        }
       AuthCore.connect(
            loginReq,
            object : AuthCoreServiceCallback<UserInfo> {
                // loginSuccess is set before finishing, so the following onDismiss does not also
                // report a failure.
                override fun success(output: UserInfo) {
                    loginSuccess = true
                    AuthCoreLoginService.mCallback?.success(output)
                    AuthCoreLoginService.logWithParticleAuthCore(output)
                    stopLoadingVerify()
                    requireActivity().finish()
                }

                // Restore and cancel errors appear as a toast; all other errors appear under the
                // code field. In every case the error is kept for onDismiss and the verify button
                // is enabled again.
                override fun failure(errMsg: ErrorInfo) {
                    errorInfo = errMsg
                    if (errMsg.code == masterPasswordRestoreError.code ||
                        errMsg.code == userCancelError.code
                    ) {
                        ToastyUtil.showError(errMsg.message)
                    } else {
                        showErrorMessage2(errMsg.message)
                    }
                    stopLoadingVerify()
                }
            },
        )
    }

    /**
     * Reports the outcome exactly once per real dismissal: nothing after a success, otherwise the
     * last stored error or userCancelError; the host activity is finished either way.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A sheet closed for a configuration change comes back in the recreated activity.
        if (activity?.isChangingConfigurations == true) return
        if (loginSuccess.not()) {
            if (errorInfo != null) {
                AuthCoreLoginService.mCallback?.failure(errorInfo!!)
            } else {
                AuthCoreLoginService.mCallback?.failure(userCancelError)
            }
        }
        requireActivity().finish()
    }

    /**
     * Clears the field when switching to email or phone, since text typed for one type is not
     * valid for the other, and animates the country selector appearing or disappearing.
     */
    private fun setEmailPhone() {
        when (loginType) {
            LoginType.EMAIL -> {
                binding.etPhoneOrEmail.setText("")
                TransitionManager.beginDelayedTransition(
                    binding.mcvPhoneEmail,
                    AutoTransition()
                )
                binding.llCountryChoice.visibility = View.GONE
                binding.etPhoneOrEmail.hint = getString(R.string.ac_email_address)
                binding.etPhoneOrEmail.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                binding.etPhoneOrEmail.setPadding(0, 0, 0, 0)
            }
            LoginType.PHONE -> {
                binding.etPhoneOrEmail.setText("")
                TransitionManager.beginDelayedTransition(
                    binding.mcvPhoneEmail,
                    AutoTransition()
                )
                binding.llCountryChoice.visibility = View.VISIBLE
                binding.etPhoneOrEmail.hint = getString(R.string.ac_phone_number)
                binding.etPhoneOrEmail.inputType = InputType.TYPE_CLASS_PHONE
                val padding = ConvertUtils.dp2px(10f)
                binding.etPhoneOrEmail.setPadding(padding, 0, padding, 0)
            }
            else -> {
                // Any other login type keeps the current text, shows the country selector and uses
                // the email hint and keyboard.
                binding.llCountryChoice.visibility = View.VISIBLE
                binding.etPhoneOrEmail.hint = getString(R.string.ac_email_address)
                binding.etPhoneOrEmail.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                binding.etPhoneOrEmail.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Resolution order: a country found from the account's prefix; otherwise the stored country
     * code, then "us", then the first filtered country. getCountries throws when the list is
     * empty, so index 0 always exists here.
     */
    private fun initCountryInfo() {
        currCountryInfo = if (TextUtils.isEmpty(account) ||
            getCountryByPhoneNumber(account) == null
        ) {
            // The country code is read from the stored "Locale.getDefault.country" value
            val currLanguage = SPUtils.getInstance().getString("Locale.getDefault.country", "")
            LogUtils.d("Locale.getDefault()："+ Locale.getDefault().toString() + " currLanguage: "+currLanguage)
            // For example, a stored value "de" picks the country whose code equals "de" ignoring
            // case; if the filter removed it, "us" is tried next.
            getCountries().find {
                it.code.equals(currLanguage, ignoreCase = true)
            } ?: getCountries().find {
                it.code.equals("us", ignoreCase = true)
            } ?: getCountries()[0]
        } else {
            getCountryByPhoneNumber(account) ?: getCountries().find {
                it.code.equals("us", ignoreCase = true)
            } ?: getCountries()[0]
        }
    }

    private fun displayCountryInfo() {
        // Shows the flag and a "+<phoneCode>" prefix, e.g. "+44", next to the number field.
        binding.tvCountryFlag.text = getFlagEmoji(currCountryInfo)
        binding.tvCountryCode.text = "+${currCountryInfo.phoneCode}"
    }

    /**
     * The "or" divider depends on the full list, but the adapter shows only types other than the
     * current one. For example, [EMAIL, PHONE] with loginType EMAIL lists only PHONE. The method
     * is called again after each switch to rebuild the list.
     */
    private fun initSupportAuthTypeValues() {
        if (supportAuthTypeValues.isEmpty()) {
            binding.rlOr.visibility = View.INVISIBLE
        } else {
            binding.rlOr.visibility = View.VISIBLE
        }
        val supportLoginAdapter = SupportLoginTypeAdapter()
        supportLoginAdapter.setList(supportAuthTypeValues.filter { it.name != loginType.name })
        binding.recyclerView.adapter = supportLoginAdapter
        // Email and phone switch the form in place; every other entry starts a social login with
        // the same-named SocialLoginType.
        supportLoginAdapter.setOnItemClickListener { adapter, view, position ->
            LogUtils.d(
                "onItemClick",
                position
            )
            when (adapter.getItem(position) as SupportLoginType
            ) {
                SupportLoginType.EMAIL -> {
                    loginType = LoginType.EMAIL
                    setEmailPhone()
                    initSupportAuthTypeValues()
                    showErrorMessage1("")
                }
                SupportLoginType.PHONE -> {
                    loginType = LoginType.PHONE
                    setEmailPhone()
                    initSupportAuthTypeValues()
                    showErrorMessage1("")
                }

                else -> {
                    LoadingDialog.show(requireContext())
                    // SocialLoginType.valueOf throws IllegalArgumentException when no constant has
                    // the same name as the chosen SupportLoginType.
                    AuthCore.connect(
                        SocialLoginType.valueOf(
                            (adapter.getItem(position) as SupportLoginType).name
                        ),
                        AuthCoreLoginService.loginPrompt,
                        object : AuthCoreServiceCallback<UserInfo> {
                            override fun success(output: UserInfo) {
                                LoadingDialog.hide()
                                loginSuccess = true
                                AuthCoreLoginService.mCallback?.success(output)
                                AuthCoreLoginService.logWithParticleAuthCore(output)
                                requireActivity().finish()
                            }

                            override fun failure(errMsg: ErrorInfo) {
                                // Reported on dismiss, like the other failures, so another
                                // method can still be tried.
                                errorInfo = errMsg
                                LogUtils.d("failure", errMsg)
                                LoadingDialog.hide()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Expects a leading character such as "+" before the dial code, since matching starts at index
     * 1, and tries the longest candidate first. Example: "+86 138..." becomes "+86138..."; "8613"
     * and then "861" are tried, and if no country has either, "86" is tried next.
     */
    private fun getCountryByPhoneNumber(phoneNumber: String): CountryInfo? {
        // Remove all whitespace characters from the input phone number
        val normalizedPhoneNumber = phoneNumber.replace("\\s".toRegex(), "")

        // Try matching the phone number against different lengths of country codes
        for (i in 4 downTo 0) {
            // Skip lengths that exceed the phone number
            if (i + 1 > normalizedPhoneNumber.length) continue

            // Get the substring of the phone number that might be the country code
            val dialCodeToMatch = normalizedPhoneNumber.substring(1, i + 1)

            // Find a CountryInfo object where the country's phone code matches the extracted dialCode
            val matchingCountry = getCountries().find { country ->
                country.phoneCode == dialCodeToMatch
            }

            // If a matching country is found, return it
            if (matchingCountry != null) {
                return matchingCountry
            }
        }

        // If no matching country is found, return null
        return null
    }

    /**
     * Builds the list on each call using ParticleNetwork's country filter, and throws when the
     * filter leaves nothing, so callers can rely on a non-empty list.
     */
    private fun getCountries(): List<CountryInfo> {
        val contries = CountryInfo.getAllCountryInfos(ParticleNetwork.getCountryFilter())
        if (contries.isEmpty()) {
            throw IllegalArgumentException("CountryInfo is empty after filter, please check the filter")
        }
        return contries
    }

    /**
     * Shows the send spinner and dims and disables the send card until stopLoading runs.
     */
    private fun startLoading() {
        binding.lottieLoading.visibility = View.VISIBLE
        binding.mcvSend.isClickable = false
        binding.mcvSend.alpha = 0.4f
    }

    /**
     * Restores the send card; any exception from the view updates is caught and ignored.
     */
    internal fun stopLoading() {
        try {
            binding.lottieLoading.visibility = View.INVISIBLE
            binding.mcvSend.alpha = 1f
            binding.mcvSend.isClickable = true
        } catch (_: Exception) {
        }
    }

    /**
     * Same as startLoading, but for the verify card and its spinner.
     */
    private fun startLoadingVerify() {
        binding.lottieLoadingVerify.visibility = View.VISIBLE
        binding.mcvVerify.isClickable = false
        binding.mcvVerify.alpha = 0.4f
    }

    /**
     * Any exception from the view updates is caught and ignored, as in stopLoading.
     */
    private fun stopLoadingVerify() {
        try {
            binding.lottieLoadingVerify.visibility = View.INVISIBLE
            binding.mcvVerify.alpha = 1f
            binding.mcvVerify.isClickable = true
        } catch (_: Exception) {
        }
    }

    /**
     * Cancels any running resend countdown so it cannot update the hidden step-2 label.
     */
    private fun step1() {
        binding.ivBack.visibility = View.INVISIBLE
        countDownJob?.cancel()
        binding.llStep1.visibility = View.VISIBLE
        binding.llStep2.visibility = View.GONE
        resetLoginPageInfoDesc()
    }

    /**
     * The description line shows where the code went, e.g. "+1 5551234567" for a phone or the
     * trimmed email address, and the 60-second resend lock starts.
     */
    internal fun step2() {
        binding.ivBack.visibility = View.VISIBLE
        binding.llStep1.visibility = View.GONE
        binding.llStep2.visibility = View.VISIBLE
        binding.tvProjectDesc.text = if (loginType == LoginType.EMAIL) {
            binding.etPhoneOrEmail.text.trim()
        } else {
            "+${currCountryInfo.phoneCode} ${binding.etPhoneOrEmail.text.trim()}"
        }
        sendAgainIn1Minute()
        // show keyboard
        KeyboardUtils.showSoftInput(binding.etCode)
    }

    /**
     * Counts down from 60 in lifecycleScope; while running, the resend label is disabled and in
     * the secondary colour, and when finished it is enabled again with the primary colour.
     */
    internal fun sendAgainIn1Minute() {
        // start a 60-second countdown before the code can be sent again
        countDownJob = CountdownUtils.countDownCoroutines(
            60,
            lifecycleScope,
            onTick = { second ->
                binding.tvSendAgain.text =
                    resources.getString(R.string.ac_send_again) + " ($second" + "s)"
            },
            onStart = {
                binding.tvSendAgain.setTextColor(secondary)
                binding.tvSendAgain.isEnabled = false
            },
            onFinish = {
                try {
                    // Caught because the view may no longer be usable when the countdown ends.
                    binding.tvSendAgain.setTextColor(primary)
                    binding.tvSendAgain.isEnabled = true
                    binding.tvSendAgain.text = getString(R.string.ac_send_again)
                } catch (_: Exception) {
                }
            }
        )
    }

    /**
     * Writes only while the fragment is added, so callbacks that arrive late do not touch the
     * views.
     */
    internal fun showErrorMessage1(msg: String) {
        if (isAdded) {
            binding.tvErrorMsg1.text = msg
        }
    }

    private fun showErrorMessage2(msg: String) {
        if (isAdded) {
            binding.tvErrorMsg2.text = msg
        }
    }

    override fun onAttach(context: Context) {
        // Cancels a countdown left over from an earlier attachment before the base class attaches.
        countDownJob?.cancel()
        super.onAttach(context)
    }
}
