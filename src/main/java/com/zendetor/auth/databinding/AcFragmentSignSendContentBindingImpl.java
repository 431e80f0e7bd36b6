/*
 * Maps the views of ac_fragment_sign_send_content into the typed fields of
 * AcFragmentSignSendContentBinding and tracks whether a rebind is pending. The public constructor
 * has mapBindings walk the inflated tree into a 20-slot array. The private constructor casts those
 * slots, hands them to the superclass, tags the root and marks everything dirty. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the object's lock: invalidateAll
 * sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

/**
 * Concrete binding for ac_fragment_sign_send_content. It has no variables or expressions, so executeBindings only
 * clears the pending flags.
 */
public class AcFragmentSignSendContentBindingImpl extends AcFragmentSignSendContentBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings gets nothing to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, found by its tag. The ids fill slots 1 to 19.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivChainIcon, 1);
        sViewsWithIds.put(R.id.tvChainName, 2);
        sViewsWithIds.put(R.id.tvAddress, 3);
        sViewsWithIds.put(R.id.llSignMode, 4);
        sViewsWithIds.put(R.id.tvSignTitle, 5);
        sViewsWithIds.put(R.id.tvSignContent, 6);
        sViewsWithIds.put(R.id.tvSignContentDetail, 7);
        sViewsWithIds.put(R.id.rlEnableFaceIdTitle, 8);
        sViewsWithIds.put(R.id.llInputPassword, 9);
        sViewsWithIds.put(R.id.passwordInputLayout, 10);
        sViewsWithIds.put(R.id.tvPasswordInputError, 11);
        sViewsWithIds.put(R.id.tvForgetPassword, 12);
        sViewsWithIds.put(R.id.keyBoardView, 13);
        sViewsWithIds.put(R.id.lottieLoading, 14);
        sViewsWithIds.put(R.id.btConfirm, 15);
        sViewsWithIds.put(R.id.llBtConfirmContent, 16);
        sViewsWithIds.put(R.id.ivFaceId, 17);
        sViewsWithIds.put(R.id.skLoading, 18);
        sViewsWithIds.put(R.id.btSetPaymentPwd, 19);
    }

    public AcFragmentSignSendContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty slots: the root at 0 plus the 19 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private AcFragmentSignSendContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, not slot order. btConfirm
        // comes first from slot 15, btSetPaymentPwd next from slot 19, and the root LinearLayout
        // in slot 0 becomes llAllContentExpLoading. Each cast has to match the view type the
        // layout declares for that id.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.TextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.ImageView) bindings[17]
            , (com.zendetor.auth.ui.sign.widget.KeyBoardView) bindings[13]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (com.airbnb.lottie.LottieAnimationView) bindings[14]
            , (com.zendetor.auth.ui.sign.widget.PasswordInputLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tag that let mapBindings recognise the root. setRootTag then links this
        // binding to the root view, so a later bind on that view finds this instance.
        this.llAllContentExpLoading.setTag(null);
        setRootTag(root);
        // Queues the first pass, which only clears the flags because nothing is bound.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones initial value with the single bit this layout uses; any
                // non-zero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from invalidateAll until executeBindings resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the constructor passes 0 local fields, so no
        // change report can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and resets the flags in one locked step. The copy is left unused because the
        // layout binds nothing.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
