/*
 * Builds the ac_fragment_set_masterpwd binding: the constructor has mapBindings walk the inflated
 * tree into a 26-slot array, casts each slot into the matching parent field, then marks the
 * binding dirty and requests a rebind. The layout has no binding expressions and no observed
 * fields. As a result, setImageURI only stores the string, onFieldChange always returns false, and
 * executeBindings only clears the dirty flags. mDirtyFlags, guarded by synchronizing on this, is
 * the state shared by invalidateAll, hasPendingBindings and executeBindings.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.BR;
import com.zendetor.auth.R;

public class AcFragmentSetMasterpwdBindingImpl extends AcFragmentSetMasterpwdBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close, 2);
        sViewsWithIds.put(R.id.llSetMasterPwdStep1, 3);
        sViewsWithIds.put(R.id.tvDepositSub2, 4);
        sViewsWithIds.put(R.id.btSetNow, 5);
        sViewsWithIds.put(R.id.btSetLater, 6);
        sViewsWithIds.put(R.id.llSetMasterPwdStep2, 7);
        sViewsWithIds.put(R.id.tvTitle, 8);
        sViewsWithIds.put(R.id.mcvPwd1, 9);
        sViewsWithIds.put(R.id.etPwd1, 10);
        sViewsWithIds.put(R.id.ivPwd1ShowHide, 11);
        sViewsWithIds.put(R.id.tvErrorMessage1, 12);
        sViewsWithIds.put(R.id.mcvPwd2, 13);
        sViewsWithIds.put(R.id.etPwd2, 14);
        sViewsWithIds.put(R.id.ivPwd2ShowHide, 15);
        sViewsWithIds.put(R.id.tvErrorMessage2, 16);
        sViewsWithIds.put(R.id.tvTips1LearnMore, 17);
        sViewsWithIds.put(R.id.tvPwdSetFailed, 18);
        sViewsWithIds.put(R.id.btSet, 19);
        sViewsWithIds.put(R.id.lottieLoading, 20);
        sViewsWithIds.put(R.id.lottieAnimationView, 21);
        sViewsWithIds.put(R.id.tv1, 22);
        sViewsWithIds.put(R.id.tv2, 23);
        sViewsWithIds.put(R.id.llSetMasterPwdStepSuccess, 24);
        sViewsWithIds.put(R.id.btBack, 25);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * Neither this LinearLayout nor the NestedScrollView above has an id, so the parent has no
     * field for them; they are reached only through slots 0 and 1.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public AcFragmentSetMasterpwdBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 26 is the array length: indices 0 to 25, covering the two tag-located views and the
        // 24 id entries in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private AcFragmentSetMasterpwdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, so no observable objects are tracked. Each cast relies
        // on the layout giving that id the named view class; if it does not, a ClassCastException
        // is thrown here.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[25]
            , (androidx.appcompat.widget.AppCompatButton) bindings[19]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[24]
            , (com.airbnb.lottie.LottieAnimationView) bindings[21]
            , (android.widget.RelativeLayout) bindings[20]
            , (com.google.android.material.card.MaterialCardView) bindings[9]
            , (com.google.android.material.card.MaterialCardView) bindings[13]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the binding tag that mapBindings used to find this view, now that the view is
        // held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view, which is how a later lookup on that view finds
        // this instance.
        setRootTag(root);
        // Runs after the field initializer, so it replaces the all-ones start value of mDirtyFlags
        // with 0x2 and schedules a pass of executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value is enough to make hasPendingBindings return true until
                // executeBindings resets it.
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
        // Only BR.imageURI is accepted, and any other id returns false. A non-String value throws
        // ClassCastException at the cast, while null is stored as is.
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
        // Only stores the value; it sets no dirty bit and requests no rebind, so a new value
        // causes no view update.
        this.mImageURI = ImageURI;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable is ever registered, so no case exists and
        // the result is always false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The copy and reset share the lock used by invalidateAll and hasPendingBindings, so a
        // flag set after the reset survives for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
