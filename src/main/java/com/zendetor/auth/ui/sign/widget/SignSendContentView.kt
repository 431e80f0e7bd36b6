/*
 * Builds the signing and payment confirmation panel: it inflates its layout, shows the chain icon,
 * the chain name and the account address, and routes the numeric keypad into the password input.
 * On EVM chains with AA mode on, the address shown is the smart-account address, which is fetched
 * in the background if it is not cached yet. The host then drives the panel through its state
 * methods: statusNormalPaymentSend for confirm or biometric mode, statusPaymentSend for password
 * entry and showPwdError after a rejected password. Start and stop loading methods swap the
 * buttons or the keypad for spinners. The host supplies the click and password callbacks through
 * the setters, and every method relies on binding having been assigned by initView during
 * construction.
 */
package com.zendetor.auth.ui.sign.widget

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.RelativeLayout

import androidx.databinding.DataBindingUtil

import coil.load

import com.zendetor.auth.AuthCore
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcFragmentSignSendContentBinding
import com.zendetor.auth.persist.AuthCorePersist
import com.zendetor.auth.ui.sign.utils.TransDetail
import com.zendetor.auth.utils.ToastyUtil
import com.zendetor.auth.utils.formatDisplayAddress
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.isTron
import com.zendetor.base.model.SecurityAccountConfigPromptSetting
import com.zendetor.base.utils.toTronBase58

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignSendContentView : RelativeLayout {
    lateinit var binding: AcFragmentSignSendContentBinding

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

    /**
     * Every constructor calls this, so persisted user data with a current chain wallet must exist
     * when the view is built; otherwise the non-null assertions on the address throw during
     * construction.
     */
    private fun initView(context: Context?) {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.ac_fragment_sign_send_content,
            this,
            true
        )
        // Dark mode is paired with the light loading animation asset, and light mode with the dark
        // one.
        if (ParticleNetwork.isDarkMode()) binding.lottieLoading?.setAnimation(com.zendetor.base.R.raw.loading_light)
        else binding.lottieLoading?.setAnimation(com.zendetor.base.R.raw.loading_dark)

        binding.ivChainIcon.load(ParticleNetwork.getChainInfo().icon) {}

        val userInfo = AuthCorePersist.getUserData()

        val currentPublicAddress = userInfo?.currChainWallet?.publicAddress
        var pubAddress = currentPublicAddress
        // Non-EVM chains, and EVM chains without AA mode, show the wallet's own public address;
        // only EVM with AA mode goes on to resolve a smart-account address.
        if (ParticleNetwork.getChainInfo().isEvmChain) {
            if (ParticleNetwork.isAAModeEnable()) {
                val smartAccountAddress =
                    ParticleNetwork.getAAService().getSmartAddress(pubAddress!!)

                if (smartAccountAddress != null) {
                    pubAddress = if (ParticleNetwork.isAAModeEnable()) {
                        smartAccountAddress
                    } else {
                        if (ParticleNetwork.getChainInfo().isTron) {
                            pubAddress.toTronBase58()
                        } else {
                            pubAddress
                        }
                    }

                    initAddressCopy(pubAddress!!)
                    binding.tvAddress?.text = pubAddress.formatDisplayAddress()
                } else {
                    // smart address not cached yet, fetch the smart account in the background
                    CoroutineScope(Dispatchers.IO).launch {
                        // A failed fetch or a null smart account is only printed, so the address
                        // label keeps its layout default and gets no copy handler.
                        try {
                            val smartAccount =
                                ParticleNetwork.getAAService().getSmartAccount(currentPublicAddress!!)
                            val smartAccountAddress = smartAccount!!.smartAccountAddress

                            // Views may only be touched on the main thread, so the result is
                            // switched back from IO before the label and the copy handler are set.
                            withContext(Dispatchers.Main) {
                                initAddressCopy(smartAccountAddress)
                                binding.tvAddress?.text = smartAccountAddress.formatDisplayAddress()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                pubAddress = currentPublicAddress
                initAddressCopy(pubAddress!!)
                binding.tvAddress?.text = pubAddress.formatDisplayAddress()
            }
        } else {
            pubAddress = currentPublicAddress
            initAddressCopy(pubAddress!!)
            binding.tvAddress?.text = pubAddress.formatDisplayAddress()
        }

        // Mainnet names drop the " Mainnet" suffix, so "Ethereum Mainnet" is shown as "Ethereum",
        // while testnet names are shown in full.
        binding.tvChainName?.text = if (ParticleNetwork.getChainInfo()
                .isMainnet
        ) ParticleNetwork.getChainInfo().getFullname().replace(" Mainnet", "") else ParticleNetwork.getChainInfo().getFullname()

        // dynamic all content change animation
        val transition = LayoutTransition()
        transition.setDuration(200)
        // With DISAPPEARING disabled, views that leave the content container vanish at once, while
        // appearing and resize changes still animate over 200 ms.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING)
        binding.llAllContentExpLoading?.setLayoutTransition(transition)

        setListeners()
    }

    /**
     * If the user already has a payment password, this returns without touching any button
     * visibility. Otherwise it applies the configured prompt setting, and a value that matches
     * none of the four known settings changes nothing. It reads AuthCore.userInfo, not the
     * persisted data used in initView.
     */
    fun refreshPaymentSetting(){

        val userInfo = AuthCore.userInfo
        val userPaymentInfo = userInfo?.securityAccount

        if (userInfo != null && userPaymentInfo != null) {
            if (userPaymentInfo.hasSetPaymentPassword) {
                return
            }
        }

        val securityAccountConfig = ParticleNetwork.getSecurityAccountConfig()
        val promptSettingWhenSign = securityAccountConfig.promptSettingWhenSign
        if (promptSettingWhenSign == SecurityAccountConfigPromptSetting.NONE.value) {
            // 不提示
            binding.btSetPaymentPwd?.visibility = GONE
        } else if (promptSettingWhenSign == SecurityAccountConfigPromptSetting.ONCE.value) {
            // 提示1次
            var key = "${userInfo?.uuid}_payment_count"
            // The counter is stored per user uuid, or under "null_payment_count" when userInfo is
            // null, and it is increased on every call. Under ONCE, the first call stores 1 and
            // shows the button; the second stores 2 and hides it from then on.
            var count = SPUtils.getInstance().getInt(key, 0)
            SPUtils.getInstance().put(key, ++count)
            if (count > 1) {
                binding.btSetPaymentPwd?.visibility = GONE
            } else {
                binding.btSetPaymentPwd?.visibility = VISIBLE
            }
        } else if (promptSettingWhenSign == SecurityAccountConfigPromptSetting.ALWAYS.value) {
            // 总是提示
            binding.btSetPaymentPwd?.visibility = VISIBLE
        } else if (promptSettingWhenSign == SecurityAccountConfigPromptSetting.FORCE.value) {
            // 强制提示
            binding.btSetPaymentPwd?.visibility = VISIBLE
            // Under FORCE the confirm button is hidden, so of these two buttons only
            // set-payment-password remains.
            binding.btConfirm?.visibility = GONE
        }
    }

    fun setBtSetPaymentPwdOnClickListener(listener: OnClickListener) {
        binding.btSetPaymentPwd.setOnClickListener(listener)
    }

    fun setBtConfirmClickListener(listener: OnClickListener) {
        binding.btConfirm.setOnClickListener(listener)
    }

    /**
     * Optional; if the host never sets it, tapping the details text does nothing.
     */
    private var signDetailsOnClickCallBack: (() -> Unit)? = null
    fun setSignDetailsOnClickCallBack(callBack: () -> Unit) {
        this.signDetailsOnClickCallBack = callBack
    }

    private fun setListeners() {
        binding.keyBoardView.gridView.onItemClickListener = onItemClickListener

        binding.tvForgetPassword.setOnClickListener {
            AuthCore.openAccountAndSecurity(Utils.getApp())
        }

        binding.tvSignContentDetail.setOnClickListener {
            signDetailsOnClickCallBack?.invoke()
        }
    }

    /**
     * Each call replaces the previous click listener, so the background smart-account path can
     * rebind the label to the newer address; every tap copies that address and shows a toast.
     */
    fun initAddressCopy(address: String) {
        binding.tvAddress?.setOnClickListener {
            ClipboardUtils.copyText(address)
            ToastyUtil.showSuccess(
                context.getString(
                    R.string.ac_copied_to_clipboard
                )
            )
        }
    }

    /**
     * Keypad positions 0 to 8 enter the digits 1 to 9 (position + 1, so position 4 enters "5"),
     * position 9 is ignored, position 10 enters "0" and position 11 deletes one character. Any
     * digit clears a showing error, and positions above 11 do nothing.
     */
    val onItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position < 11 && position != 9) { // 0-9 数字键
                if (position == 10) {
                    binding.passwordInputLayout.setPwd("0")
                } else {
                    binding.passwordInputLayout.setPwd((position + 1).toString())
                }
                hidePwdError()
            } else if (position == 11) { // 退格键
                binding.passwordInputLayout.delPwd()
            }
        }

    /**
     * This also makes the panel visible and clears the typed password, so the user can retry at
     * once; the error text stays until the next digit is entered.
     */
    fun showPwdError() {
        show()
        binding.tvPasswordInputError.visibility = VISIBLE
        binding.passwordInputLayout.cleanPwd()
    }

    fun hidePwdError() {
        // INVISIBLE keeps the error's space in the layout, so showing and hiding it does not shift
        // the password row.
        binding.tvPasswordInputError.visibility = INVISIBLE
    }

    fun setPasswordInputLayoutCallback(callback: PasswordInputLayoutCallback) {
        binding.passwordInputLayout.setPasswordInputLayoutCallback(callback)
    }

    /**
     * Password-entry mode: both action buttons are hidden, leaving the input row and the keypad as
     * the only way forward.
     */
    fun statusPaymentSend() {
        show()
        binding.btSetPaymentPwd.visibility = GONE
        binding.btConfirm.visibility = GONE
        binding.llInputPassword.visibility = VISIBLE
        binding.passwordInputLayout.visibility = VISIBLE
    }

    /**
     * The face icon and the set-password button are shown as alternatives. refreshPaymentSetting
     * runs last and may override them, for example hiding set-password under NONE or confirm under
     * FORCE, so moving it earlier would let these defaults win.
     */
    fun statusNormalPaymentSend(canBiometricAuth: Boolean) {
        show()
        if (canBiometricAuth) {
            binding.ivFaceId.visibility = VISIBLE
            binding.btSetPaymentPwd.visibility = GONE
        } else {
            binding.ivFaceId.visibility = GONE
            binding.btSetPaymentPwd.visibility = VISIBLE
        }
        binding.llInputPassword.visibility = GONE
        binding.btConfirm.visibility = VISIBLE

        refreshPaymentSetting()
    }

    fun setTransDetail(transDetail: TransDetail) {
        binding.tvSignTitle.text = transDetail.title
        binding.tvSignContent.text = transDetail.content
    }

    fun showEnableFaceIdTitle() {
        binding.rlEnableFaceIdTitle.visibility = VISIBLE
        binding.llSignMode.visibility = GONE
    }

    fun showSignModeTitle() {
        binding.llSignMode.visibility = VISIBLE
        binding.rlEnableFaceIdTitle.visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hidden() {
        visibility = INVISIBLE
    }

    fun gone() {
        visibility = GONE
    }

    /**
     * The confirm button's content is swapped for a spinner, and the set-password button stops
     * taking clicks until stopSignLoading reverses both changes.
     */
    fun startSignLoading() {
        binding.btSetPaymentPwd.isClickable = false
        binding.llBtConfirmContent.visibility = INVISIBLE
        binding.skLoading.visibility = VISIBLE
    }

    fun stopSignLoading() {
        binding.btSetPaymentPwd.isClickable = true
        binding.llBtConfirmContent.visibility = VISIBLE
        binding.skLoading.visibility = INVISIBLE
    }

    /**
     * The keypad is swapped for the lottie animation during payment verification;
     * stopPaymentLoading restores it.
     */
    fun startPaymentLoading() {
        binding.keyBoardView.visibility = INVISIBLE
        binding.lottieLoading.visibility = VISIBLE
    }

    fun stopPaymentLoading() {
        binding.keyBoardView.visibility = VISIBLE
        binding.lottieLoading.visibility = INVISIBLE
    }

    fun cleanPwd() {
        binding.passwordInputLayout.cleanPwd()
    }
}
