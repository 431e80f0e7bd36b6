/*
 * Implements the ac_fragment_login binding: a static table maps view ids to slots in the array
 * that mapBindings fills, and the constructor casts those slots into the superclass fields.
 * Pending work is tracked in one dirty-flag field, guarded by this object's lock. The constructor
 * ends with invalidateAll, which sets that field and requests a rebind. executeBindings later
 * clears the flags without updating any view, so imageURI is only stored.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.BR;
import com.zendetor.auth.R;

public class AcFragmentLoginBindingImpl extends AcFragmentLoginBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot. For example, R.id.etCode goes to slot 21, so bindings[21] later
   * becomes etCode. Slot 0 is absent because it holds the root.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.includePowerBy, 1);
    sViewsWithIds.put(R.id.ivLogo, 2);
    sViewsWithIds.put(R.id.tvProjectName, 3);
    sViewsWithIds.put(R.id.tvProjectDesc, 4);
    sViewsWithIds.put(R.id.llStep1, 5);
    sViewsWithIds.put(R.id.mcvPhoneEmail, 6);
    sViewsWithIds.put(R.id.llCountryChoice, 7);
    sViewsWithIds.put(R.id.tvCountryFlag, 8);
    sViewsWithIds.put(R.id.ivChainArrow, 9);
    sViewsWithIds.put(R.id.tvCountryCode, 10);
    sViewsWithIds.put(R.id.etPhoneOrEmail, 11);
    sViewsWithIds.put(R.id.tvErrorMsg1, 12);
    sViewsWithIds.put(R.id.mcvSend, 13);
    sViewsWithIds.put(R.id.bottomLayout, 14);
    sViewsWithIds.put(R.id.btSend, 15);
    sViewsWithIds.put(R.id.lottieLoading, 16);
    sViewsWithIds.put(R.id.rlOr, 17);
    sViewsWithIds.put(R.id.recyclerView, 18);
    sViewsWithIds.put(R.id.llStep2, 19);
    sViewsWithIds.put(R.id.mcvPhoneEmailCode, 20);
    sViewsWithIds.put(R.id.etCode, 21);
    sViewsWithIds.put(R.id.tvErrorMsg2, 22);
    sViewsWithIds.put(R.id.mcvVerify, 23);
    sViewsWithIds.put(R.id.btVerify, 24);
    sViewsWithIds.put(R.id.lottieLoadingVerify, 25);
    sViewsWithIds.put(R.id.tvSendAgain, 26);
    sViewsWithIds.put(R.id.ivBack, 27);
  }
  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public AcFragmentLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 28 is the array size: slot 0 for the root plus slots 1 to 27 from sViewsWithIds. The size
    // must cover the highest slot, 27.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
  }
  private AcFragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 is the number of observed local fields, which matches onFieldChange handling none. Each
    // following argument reads its slot by id; for example, ivBack comes from bindings[27] and is
    // cast to AppCompatImageView.
    super(bindingComponent, root, 0
      , (android.widget.RelativeLayout) bindings[14]
      , (android.widget.TextView) bindings[15]
      , (android.widget.TextView) bindings[24]
      , (com.zendetor.auth.customview.PNPasswordEditText) bindings[21]
      , (android.widget.EditText) bindings[11]
      , (android.view.View) bindings[1]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[27]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
      , (android.widget.ImageView) bindings[2]
      , (android.widget.LinearLayout) bindings[7]
      , (android.widget.LinearLayout) bindings[5]
      , (android.widget.LinearLayout) bindings[19]
      , (com.airbnb.lottie.LottieAnimationView) bindings[16]
      , (com.airbnb.lottie.LottieAnimationView) bindings[25]
      , (com.google.android.material.card.MaterialCardView) bindings[6]
      , (com.google.android.material.card.MaterialCardView) bindings[20]
      , (com.google.android.material.card.MaterialCardView) bindings[13]
      , (com.google.android.material.card.MaterialCardView) bindings[23]
      , (androidx.recyclerview.widget.RecyclerView) bindings[18]
      , (android.widget.RelativeLayout) bindings[17]
      , (android.widget.TextView) bindings[10]
      , (android.widget.TextView) bindings[8]
      , (android.widget.TextView) bindings[12]
      , (android.widget.TextView) bindings[22]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[26]
      );
    // Slot 0 is the root RelativeLayout, which has no public field and is kept only here.
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Records this binding on the root view so it can be found from that view later.
    setRootTag(root);
    // Runs last so that every field is assigned before a rebind is requested.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces any earlier flags with a nonzero value, so hasPendingBindings reports true
        // until executeBindings clears it.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Read under the same lock that invalidateAll and executeBindings use, so a concurrent
        // reset is seen consistently.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the imageURI id is accepted. A non-String value throws ClassCastException at the cast,
    // and any other id returns false without side effects.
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
    // Only stores the value. No dirty bit is set and no rebind is requested, so no view changes.
    this.mImageURI = ImageURI;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so a change notification never leads to a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags in one locked step. The copy is not used afterwards, so a rebind
    // only resets the pending state.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
