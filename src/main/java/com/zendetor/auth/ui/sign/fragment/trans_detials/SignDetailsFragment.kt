/*
 * Shows, in a bottom sheet, a readable breakdown of what the user is asked to sign, reading the
 * message or transaction detail from the activity-scoped SignViewModel. initView picks one of four
 * paths: EVM text, EVM transaction, non-EVM text, or non-EVM balance changes with the fee and
 * instructions. Each path appends ProviderMultiEntity rows to the data list, and one final loop
 * inflates a view per row into llContent. The sheet is held to half the screen height and
 * dismisses itself once dragged hidden, while the hex helpers decide whether an EVM message is
 * shown decoded or as given.
 */
package com.zendetor.auth.ui.sign.fragment.trans_detials

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.activityViewModels

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.partice.theme.utils.PnThemeUtils
import com.zendetor.auth.R
import com.zendetor.auth.databinding.AcFragmentSignDetailsBinding
import com.zendetor.auth.ui.base.fragment.BaseBottomSheetDialogFragment
import com.zendetor.auth.ui.sign.SignActivity
import com.zendetor.auth.ui.sign.SignViewModel
import com.zendetor.auth.ui.sign.utils.SignDetailsUtils
import com.zendetor.auth.utils.ToastyUtil
import com.zendetor.auth.utils.formatDisplayAddress
import com.zendetor.auth.utils.scaleDecimals
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.Base58Utils
import com.zendetor.base.utils.HexUtils

import java.math.BigDecimal

import kotlin.math.pow

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils

class SignDetailsFragment : BaseBottomSheetDialogFragment<AcFragmentSignDetailsBinding>(R.layout.ac_fragment_sign_details) {
    companion object {
        /**
         * Passes the string through the fragment arguments under the key "data", which Android
         * keeps when it recreates the fragment.
         */
        fun create(data: String): SignDetailsFragment {
            val fragment = SignDetailsFragment()
            val bundle = Bundle()
            bundle.putString("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Scoped to the hosting activity, so this sheet reads the dataPreHash, data and transDetail
     * set on the same SignViewModel instance the activity uses.
     */
    val viewModel: SignViewModel by activityViewModels()
    /**
     * Rows in display order; initView appends to this list and then renders it in a single pass,
     * so the order of the add calls is the order on screen.
     */
    val data = mutableListOf<ProviderMultiEntity>()
    val adapter = TransDeserializedAdapter(data)

    override fun getDialog(): Dialog? {
        return super.getDialog()
    }

    /**
     * Builds all rows first, then inflates them, so each branch only decides content and the
     * rendering loop at the end decides layout per item type.
     */
    override fun initView() {
        super.initView()
        val succColor =
            PnThemeUtils.getThemeColor(requireActivity(), network.particle.theme.R.attr.pnBgSuccess)
        val errorColor = PnThemeUtils.getThemeColor(
            requireActivity(),
            network.particle.theme.R.attr.pnTextErrorOnPrimary
        )
        if (ParticleNetwork.isEvmChain()) {
            if (SignActivity.type.isTextContext()) {
                val item =
                    ProviderMultiEntity(itemType = TransDeserializedItemType.allTextContent)
                // dataPreHash wins over data, and data!! throws if both are null; a "0x" string
                // whose bytes read as printable text is shown decoded, anything else is shown
                // exactly as stored.
                item.data = if (isHexDecodable(viewModel.dataPreHash ?: viewModel.data!!)) {
                    HexUtils.decodeWithPrefix(viewModel.dataPreHash ?: viewModel.data!!)
                } else {
                    viewModel.dataPreHash ?: viewModel.data!!
                }
                data.add(item)
            } else {
                val transDetail = viewModel.transDetail
                // Without a deserialized transaction the sheet shows only the "unknown" title as a
                // single text block.
                if (transDetail == null) {
                    val item =
                        ProviderMultiEntity(itemType = TransDeserializedItemType.allTextContent)
                    item.data = getString(R.string.ac_sign_title_unknown)
                    data.add(item)
                } else {
                    // Exceptions from the lookups below, including the !! on deserializeTypedData,
                    // are caught and printed; since rows are added only after the first five are
                    // built, a failure there leaves the list empty rather than half filled.
                    try {
                        val from = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        from.key = getString(R.string.ac_from)
                        // The shortened address is what the row displays, while copiedStr keeps
                        // the full address so tapping the row copies it whole.
                        from.value = SignDetailsUtils.getFrom(transDetail.deserializeTypedData!!)
                            .formatDisplayAddress()
                        from.copiedStr =
                            SignDetailsUtils.getFrom(transDetail.deserializeTypedData)

                        val to = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        to.key = getString(R.string.ac_to)
                        to.value = SignDetailsUtils.getTo(transDetail.deserializeTypedData)
                            .formatDisplayAddress()
                        to.copiedStr = SignDetailsUtils.getTo(transDetail.deserializeTypedData)

                        val nonce = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        nonce.key = getString(R.string.ac_nonce)
                        nonce.value = SignDetailsUtils.getNonce(transDetail.deserializeTypedData)

                        val fee = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        fee.key = getString(R.string.ac_network_fee)
                        fee.value = SignDetailsUtils.getFee(transDetail.deserializeTypedData)

                        // The function name goes in the key with an empty value, so it renders as
                        // a lone left-hand label between two separator lines.
                        val function = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        function.key = SignDetailsUtils.getFunction(transDetail.deserializeTypedData)
                        function.value = ""

                        data.add(from)
                        data.add(to)
                        data.add(nonce)
                        data.add(fee)
                        data.add(ProviderMultiEntity(TransDeserializedItemType.line))
                        data.add(function)
                        data.add(ProviderMultiEntity(TransDeserializedItemType.line))

                        val hexDataTitle = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        hexDataTitle.key = getString(R.string.ac_hex_data)
                        hexDataTitle.value = ""

                        data.add(hexDataTitle)

                        val hexData = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        hexData.key = SignDetailsUtils.getHexData(transDetail.deserializeTypedData)
                        hexData.value = ""
                        data.add(hexData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            if (SignActivity.type.isTextContext()) {
                val item =
                    ProviderMultiEntity(itemType = TransDeserializedItemType.allTextContent)

                // Tries to show the Base58-decoded bytes as text and falls back to the raw
                // dataPreHash if decoding throws.
                val text = try {
                    String(Base58Utils.decode(viewModel.dataPreHash))
                } catch (e: Exception) {
                    viewModel.dataPreHash
                }

                item.data = text
                data.add(item)
            } else {
                val deserializeData = viewModel.transDetail
                // Any missing level makes the array null, and the matching forEach is then skipped
                // without adding rows.
                val estimatedChanges = deserializeData?.deserializeTypedData?.getAsJsonObject("estimatedChanges")
                val sols = estimatedChanges?.getAsJsonArray("sols")
                val nfts = estimatedChanges?.getAsJsonArray("nfts")
                val tokens = estimatedChanges?.getAsJsonArray("tokens")
                sols?.forEach {
                    val lamportsChange =
                        it.asJsonObject.get("lamportsChange").asBigDecimal
                    // Only zero or negative changes become rows. For example, -1500000000 lamports
                    // divided by 10^9 gives -1.5, shown in the error colour; a zero change is
                    // shown in the success colour. Dividing by a power of ten always terminates,
                    // so the exact divide does not throw.
                    if (lamportsChange <= BigDecimal.ZERO) {
                        val item = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        val changeValue =
                            lamportsChange.divide(BigDecimal.valueOf(10.0.pow(9)))
                                .scaleDecimals(9)
                        item.key = "SOL"
                        item.value = changeValue.toPlainString()
                        item.valueColor = if (changeValue < BigDecimal.ZERO) {
                            errorColor
                        } else {
                            succColor
                        }
                        data.add(item)
                    }
                }
                tokens?.forEach {
                    // Token amounts are scaled by each entry's own decimals, for example -2500000
                    // with decimals 6 becomes -2.5.
                    val amountChange = it.asJsonObject.get("amountChange").asLong
                    val amountChangeBd = BigDecimal.valueOf(amountChange)
                    if (amountChangeBd <= BigDecimal.ZERO) {
                        val item = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        val changeValue =
                            amountChangeBd.divide(BigDecimal.valueOf(10.0.pow(it.asJsonObject.get("decimals").asInt)))
                                .scaleDecimals(9)
                        // An empty token name falls back to the shortened mint address as the
                        // label.
                        item.key =
                            if (TextUtils.isEmpty(it.asJsonObject.get("name").asString)) it.asJsonObject.get(
                                "mint"
                            ).asString.formatDisplayAddress() else it.asJsonObject.get("name").asString
                        item.value = changeValue.toPlainString()
                        item.valueColor = if (changeValue < BigDecimal.ZERO) {
                            errorColor
                        } else {
                            succColor
                        }
                        data.add(item)
                    }
                }

                // NFT changes are shown as the raw count with no decimal scaling, under the same
                // zero-or-negative filter.
                nfts?.forEach {
                    val amountChange = it.asJsonObject.get("amountChange").asLong
                    val amountChangeBd = BigDecimal.valueOf(amountChange)
                    if (amountChangeBd <= BigDecimal.ZERO) {
                        val item = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        item.key = it.asJsonObject.get("name").asString
                        item.value =
                            it.asJsonObject.get("amountChange").asLong.toString()
                        item.valueColor = if (amountChangeBd < BigDecimal.ZERO) {
                            errorColor
                        } else {
                            succColor
                        }
                        data.add(item)
                    }

                }

                data.add(ProviderMultiEntity(TransDeserializedItemType.line))

                val fee = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                // estimatedLamportsFee is converted from lamports, so 5000 becomes 0.000005; when
                // the field or any parent is missing the literal "0.000005" is shown instead.
                val feeValue = deserializeData?.deserializeTypedData?.asJsonObject?.get("estimatedLamportsFee")?.let {
                    BigDecimal.valueOf(it.asLong)
                        .divide(BigDecimal.valueOf(10.0.pow(9)))
                        .scaleDecimals(9)
                        .toPlainString()
                } ?: "0.000005"
                fee.key = getString(R.string.ac_network_fee)
                fee.value = "$feeValue SOL"
                data.add(fee)
                data.add(ProviderMultiEntity(TransDeserializedItemType.line))
                // Each instruction adds three rows: a bold heading numbered from 1 (index 0 gives
                // "#1"), its program id and its data, both shortened. A type absent from
                // instructionsMap is labeled "Unknown".
                deserializeData?.deserializeTypedData?.getAsJsonArray("instructions")?.let {
                    it.forEachIndexed { index, jsonElement ->
                        val instruction = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        val type = jsonElement.asJsonObject.get("type").asString
                        instruction.key = "#${index + 1} ${SignDetailsUtils.instructionsMap[type] ?: "Unknown"}"
                        instruction.value = ""
                        instruction.keyBold = true
                        data.add(instruction)
                        val programId = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        programId.key = getString(R.string.ac_program_id)
                        programId.value = jsonElement.asJsonObject.get("programId").asString.formatDisplayAddress()
                        data.add(programId)
                        val dataItem = ProviderMultiEntity(TransDeserializedItemType.fromTo)
                        dataItem.key = getString(R.string.ac_data)
                        dataItem.value = jsonElement.asJsonObject.get("data").asString.formatDisplayAddress()
                        data.add(dataItem)
                    }
                }
            }
        }
        // fromTo rows are inflated without a parent and added by hand, while line and text rows
        // are inflated straight into llContent.
        data.forEach {
            if (it.itemType == TransDeserializedItemType.fromTo) {
                val fromToView =
                    LayoutInflater.from(requireActivity())
                        .inflate(R.layout.ac_item_trans_details_from_to, null)
                fromToView.findViewById<TextView>(R.id.tvStart).text = it.key ?: ""
                fromToView.findViewById<TextView>(R.id.tvEnd).text = it.value ?: ""
                if (it.keyColor != null) {
                    fromToView.findViewById<TextView>(R.id.tvStart)
                        .setTextColor(it.keyColor!!)
                }
                if (it.valueColor != null) {
                    fromToView.findViewById<TextView>(R.id.tvEnd)
                        .setTextColor(it.valueColor!!)
                }
                // Only a keyBold or valueBold set to true makes the text bold.
                if (it.keyBold == true) {
                    fromToView.findViewById<TextView>(R.id.tvStart)
                        .setTypeface(null, Typeface.BOLD)
                }
                if (it.valueBold == true) {
                    fromToView.findViewById<TextView>(R.id.tvEnd)
                        .setTypeface(null, Typeface.BOLD)
                }
                // Only rows with copiedStr set, here the from and to addresses, become clickable
                // for copying.
                it.copiedStr?.let { copied ->
                    fromToView.setOnClickListener {
                        ClipboardUtils.copyText(copied)
                        ToastyUtil.showSuccess(
                            getString(R.string.ac_copied_to_clipboard)
                        )
                    }
                }
                // Adding to llContent last means all colours, fonts and listeners are set before
                // the view joins the layout.
                binding.llContent.addView(fromToView)
            }
            if (it.itemType == TransDeserializedItemType.line) {
                LayoutInflater.from(requireActivity())
                    .inflate(R.layout.ac_item_trans_details_line, binding.llContent)
            }

            if (it.itemType == TransDeserializedItemType.allTextContent) {
                val allText =
                    LayoutInflater.from(requireActivity())
                        .inflate(R.layout.ac_item_trans_details_all_text, binding.llContent)
                allText.findViewById<TextView>(R.id.tvAllText).text = it.data
            }
        }
    }

    override fun setListeners() {
        super.setListeners()
        // The button only closes the sheet; nothing is sent from here.
        binding.mcvSend.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Relies on the base class returning a BottomSheetDialog, otherwise the cast throws.
        return createDialog(super.onCreateDialog(savedInstanceState) as BottomSheetDialog)
    }

    override fun createDialog(dialog: BottomSheetDialog): Dialog {
        // The bottom sheet view exists only once the dialog is shown, so sizing and the callback
        // are set up here rather than at creation.
        dialog.setOnShowListener {
            val dialog = it as BottomSheetDialog
            val bottomSheetLayout = dialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            )!!
            val coordinator = bottomSheetLayout.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheetLayout)
            // Peek and max height are both half the screen, so on a 2400 px screen the sheet opens
            // at 1200 px and cannot be dragged taller.
            behavior.peekHeight = ScreenUtils.getScreenHeight() / 2
            behavior.maxHeight = ScreenUtils.getScreenHeight() / 2
            // Asks the sheet's container to lay out again so the new peek and max heights take
            // effect at once.
            coordinator.parent.requestLayout()
            // Clears the default sheet background so the fragment's own layout decides how the
            // sheet's shape and colour look.
            bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT)
            behavior.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dragging the sheet fully down closes the fragment and then calls the base
                    // class's dialogSlideStateHidden hook.
                    if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                        dismiss()
                        dialogSlideStateHidden()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }
        return dialog
    }

    /**
     * The text counts as readable only if every character is printable ASCII or a CJK unified
     * ideograph, so an empty string, a newline or accented letters count as garbled.
     */
    fun isGarbled(text: String): Boolean {
        val regex = "[\\p{Print}\\p{InCJK_Unified_Ideographs}]+"
        return !text.matches(regex.toRegex())
    }

    // True only for "0x" strings whose bytes decode to readable text
    fun isHexDecodable(hexString: String): Boolean {
        // Only a "0x" prefix is accepted. An odd-length tail is parsed as one nibble, bytes above
        // 0x7F wrap to negative, and a non-hex pair makes toInt throw, which returns false. A bare
        // "0x" decodes to an empty string, which counts as garbled.
        if (hexString.startsWith("0x")) {
            return try {
                val bytes = hexString.substring(2).chunked(2)
                    .map { it.toInt(16).toByte() }.toByteArray()
                val decodedString = String(bytes, Charsets.UTF_8)
                !isGarbled(decodedString)
            } catch (e: Exception) {
                false
            }
        }
        return false
    }
}
