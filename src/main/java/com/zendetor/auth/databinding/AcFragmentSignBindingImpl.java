/*
 * Builds the ac_fragment_sign binding: mapBindings fills a nine-slot array, and the constructor
 * casts each slot into the parent's fields and clears the root tag. It then sets the dirty flag
 * and requests a rebind. No expressions or observed fields exist, so setImageURI only stores the
 * string and executeBindings only resets mDirtyFlags. The flags are read and written under a lock
 * on this.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.BR;
import com.zendetor.auth.R;

public class AcFragmentSignBindingImpl extends AcFragmentSignBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 8 come from ids; slot 0 is the root RelativeLayout, which is found by its
        // tag, so rlRoot is read from bindings[0].
        sViewsWithIds.put(R.id.llAllContentExpLoading, 1);
        sViewsWithIds.put(R.id.close, 2);
        sViewsWithIds.put(R.id.rlSetting, 3);
        sViewsWithIds.put(R.id.signSendContentView, 4);
        sViewsWithIds.put(R.id.signSendContentViewLoading, 5);
        sViewsWithIds.put(R.id.signSuccessFailedView, 6);
        sViewsWithIds.put(R.id.forgotPwd, 7);
        sViewsWithIds.put(R.id.lottieLoading, 8);
    }

    public AcFragmentSignBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: index 0 for the tag-located root plus the eight id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AcFragmentSignBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (com.zendetor.auth.ui.sign.widget.ForgotPaymentPwdView) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (com.airbnb.lottie.LottieAnimationView) bindings[8]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.zendetor.auth.ui.sign.widget.SignSettingView) bindings[3]
            , (com.zendetor.auth.ui.sign.widget.SignSendContentView) bindings[4]
            , (com.zendetor.auth.ui.sign.widget.SignSendContentViewLoading) bindings[5]
            , (com.zendetor.auth.ui.sign.widget.SignSuccessFailedView) bindings[6]
            );
        // The root is already held in rlRoot by the parent constructor, so its tag is cleared
        // through that field and no separate root field is needed.
        this.rlRoot.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones start value of mDirtyFlags with 0x2 and schedules
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any id other than BR.imageURI; a non-String value throws
        // ClassCastException, while null is stored.
        if (BR.imageURI == variableId) {
            setImageURI((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setImageURI(@Nullable java.lang.String ImageURI) {
        // Stores the value without setting a dirty bit or requesting a rebind.
        this.mImageURI = ImageURI;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so nothing is observed and the method always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and reset happen under the same lock as invalidateAll, so hasPendingBindings
        // returns false afterwards unless a new invalidation follows.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
