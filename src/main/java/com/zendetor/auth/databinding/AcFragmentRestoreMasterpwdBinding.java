/*
 * Gives typed access to the views of the ac_fragment_restore_masterpwd layout and one bindable
 * string, imageURI. Static inflate and bind methods route through ViewDataBinding, which builds
 * the concrete subclass. That subclass passes each located view into the protected constructor,
 * where it is stored in a final field. getImageURI reads the protected field that the subclass's
 * setImageURI writes.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.zendetor.auth.R;

public abstract class AcFragmentRestoreMasterpwdBinding extends ViewDataBinding {
  /**
   * The twelve public view fields are final and set once in the constructor, so references held by
   * callers stay valid for the life of the binding.
   */
  @NonNull
  public final AppCompatButton btRestore;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final AppCompatImageView ivPwd1ShowHide;

  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final LinearLayout llRestoreMasterPwd;

  @NonNull
  public final LottieAnimationView lottieLoading;

  @NonNull
  public final MaterialCardView mcvPwd;

  @NonNull
  public final TextView tvEditTextTitle;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvTips2LearnMore;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Null until the subclass's setImageURI stores a value, which getImageURI then returns.
   */
  @Bindable
  protected String mImageURI;

  /**
   * The subclass supplies the views in field order, already cast, so a type mismatch fails there
   * with ClassCastException before reaching this constructor.
   */
  protected AcFragmentRestoreMasterpwdBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btRestore, AppCompatImageView close, EditText etPwd,
      AppCompatImageView ivPwd1ShowHide, LinearLayout llLoading, LinearLayout llRestoreMasterPwd,
      LottieAnimationView lottieLoading, MaterialCardView mcvPwd, TextView tvEditTextTitle,
      TextView tvErrorMessage, TextView tvTips2LearnMore, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btRestore = btRestore;
    this.close = close;
    this.etPwd = etPwd;
    this.ivPwd1ShowHide = ivPwd1ShowHide;
    this.llLoading = llLoading;
    this.llRestoreMasterPwd = llRestoreMasterPwd;
    this.lottieLoading = lottieLoading;
    this.mcvPwd = mcvPwd;
    this.tvEditTextTitle = tvEditTextTitle;
    this.tvErrorMessage = tvErrorMessage;
    this.tvTips2LearnMore = tvTips2LearnMore;
    this.tvTitle = tvTitle;
  }

  /**
   * Abstract, so the concrete binding decides how the value is stored.
   */
  public abstract void setImageURI(@Nullable String ImageURI);

  @Nullable
  public String getImageURI() {
    return mImageURI;
  }

  /**
   * Uses the default component from DataBindingUtil. root may be null, and the layout is added to
   * it only when attachToRoot is true.
   */
  @NonNull
  public static AcFragmentRestoreMasterpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentRestoreMasterpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.ac_fragment_restore_masterpwd and returns the binding
    // built for it.
    return ViewDataBinding.<AcFragmentRestoreMasterpwdBinding>inflateInternal(inflater, R.layout.ac_fragment_restore_masterpwd, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and without attaching, by delegating to the two-argument form with
   * the default component.
   */
  @NonNull
  public static AcFragmentRestoreMasterpwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentRestoreMasterpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false mean no parent layout parameters are applied and nothing is attached.
    return ViewDataBinding.<AcFragmentRestoreMasterpwdBinding>inflateInternal(inflater, R.layout.ac_fragment_restore_masterpwd, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static AcFragmentRestoreMasterpwdBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AcFragmentRestoreMasterpwdBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The ViewDataBinding found for view under this layout id is cast to this type.
    return (AcFragmentRestoreMasterpwdBinding)bind(component, view, R.layout.ac_fragment_restore_masterpwd);
  }
}
