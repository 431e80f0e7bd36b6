package com.zendetor.auth.ui.base.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Bottom sheet showing the data-bound layout layoutId. initView and then setListeners run once the
 * view exists. A sheet shown by an activity (not nested in another fragment) ends that activity
 * when it is dismissed, so the flow it belongs to reports back.
 */
abstract class BaseBottomSheetDialogFragment<B : ViewDataBinding>(private val layoutId: Int) :
    BottomSheetDialogFragment() {

    lateinit var binding: B

    /**
     * The sheet's container in the dialog (design_bottom_sheet), set once the dialog is shown.
     */
    var bottomSheet: FrameLayout? = null

    /**
     * Subclasses with @Subscribe methods are registered on EventBus while their view exists.
     */
    private val isSubscriber: Boolean
        get() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isSubscriber && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        setListeners()
    }

    open fun initView() {
    }

    open fun setListeners() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(super.onCreateDialog(savedInstanceState) as BottomSheetDialog)
    }

    /**
     * Default look: the sheet opens fully expanded over a transparent container, so the layout's
     * own background shows, and swiping it away dismisses it.
     */
    open fun createDialog(dialog: BottomSheetDialog): Dialog {
        dialog.setOnShowListener {
            val sheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            sheet.setBackgroundColor(Color.TRANSPARENT)
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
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

    override fun onStart() {
        super.onStart()
        bottomSheet = dialog?.findViewById(com.google.android.material.R.id.design_bottom_sheet)
    }

    /**
     * Called after the sheet was swiped away and dismissed; ends the host activity.
     */
    open fun dialogSlideStateHidden() {
        finishHost()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        finishHost()
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    private fun finishHost() {
        // A sheet nested in another fragment (e.g. the sign details) leaves the activity to its
        // parent sheet, and one closed for a configuration change comes back with the activity.
        if (parentFragment == null && activity?.isChangingConfigurations != true) {
            activity?.finish()
        }
    }
}
