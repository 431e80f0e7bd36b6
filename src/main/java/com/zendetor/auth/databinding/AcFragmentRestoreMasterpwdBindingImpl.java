/*
 * Implements the ac_fragment_restore_masterpwd binding: a static table gives each view id a slot
 * in the array from mapBindings, and the constructor casts those slots into the superclass fields.
 * The two views with no public field are kept privately. One dirty-flag field guarded by this
 * object's lock records pending work. invalidateAll sets it, and executeBindings clears it without
 * changing any view.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.BR;
import com.zendetor.auth.R;

public class AcFragmentRestoreMasterpwdBindingImpl extends AcFragmentRestoreMasterpwdBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot; for example, R.id.etPwd goes to slot 7, which becomes etPwd.
   * Slots 0 and 1 are absent: slot 0 is the root, and slot 1 holds mboundView1.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.close, 2);
    sViewsWithIds.put(R.id.llRestoreMasterPwd, 3);
    sViewsWithIds.put(R.id.tvTitle, 4);
    sViewsWithIds.put(R.id.tvEditTextTitle, 5);
    sViewsWithIds.put(R.id.mcvPwd, 6);
    sViewsWithIds.put(R.id.etPwd, 7);
    sViewsWithIds.put(R.id.ivPwd1ShowHide, 8);
    sViewsWithIds.put(R.id.tvErrorMessage, 9);
    sViewsWithIds.put(R.id.tvTips2LearnMore, 10);
    sViewsWithIds.put(R.id.btRestore, 11);
    sViewsWithIds.put(R.id.llLoading, 12);
    sViewsWithIds.put(R.id.lottieLoading, 13);
  }
  // views
  @NonNull
  private final androidx.core.widget.NestedScrollView mboundView0;
  @NonNull
  private final android.widget.LinearLayout mboundView1;

  public AcFragmentRestoreMasterpwdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 14 covers slot 0 through the highest table slot, 13.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  private AcFragmentRestoreMasterpwdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observed local fields, matching onFieldChange handling none.
    super(bindingComponent, root, 0
      , (androidx.appcompat.widget.AppCompatButton) bindings[11]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
      , (android.widget.EditText) bindings[7]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
      , (android.widget.LinearLayout) bindings[12]
      , (android.widget.LinearLayout) bindings[3]
      , (com.airbnb.lottie.LottieAnimationView) bindings[13]
      , (com.google.android.material.card.MaterialCardView) bindings[6]
      , (android.widget.TextView) bindings[5]
      , (android.widget.TextView) bindings[9]
      , (android.widget.TextView) bindings[10]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
      );
    // Slot 0 is the root NestedScrollView, held only privately.
    this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
    this.mboundView0.setTag(null);
    // Slot 1 has no entry in sViewsWithIds, yet it is read as a LinearLayout here and kept
    // privately.
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // Called after every field is assigned, so the rebind it requests sees a complete binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A nonzero value, so hasPendingBindings reports true until executeBindings runs.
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
    // Accepts only the imageURI id and returns false for any other. A non-String value throws
    // ClassCastException at the cast.
    if (BR.imageURI == variableId) {
      setImageURI((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setImageURI(@Nullable String ImageURI) {
    // Stores the value without setting a dirty bit or requesting a rebind.
    this.mImageURI = ImageURI;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields, so this never reports a change.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags in one locked step; nothing else is done with the copy.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
