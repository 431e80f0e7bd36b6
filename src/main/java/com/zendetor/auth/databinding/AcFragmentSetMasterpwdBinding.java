/*
 * Holds every id-bearing view of the ac_fragment_set_masterpwd layout as a public final field, so
 * callers can reach the views without findViewById, plus one bindable string, mImageURI. Callers
 * get an instance only through the static inflate and bind factories, which pass
 * R.layout.ac_fragment_set_masterpwd to ViewDataBinding. The concrete subclass fills every field
 * through the protected constructor and implements setImageURI. The views are grouped into three
 * LinearLayout panels, and nothing in this class changes which panel is visible.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * Abstract so that the subclass supplies setImageURI; every view field is final and set once in
 * the constructor, so it refers to the same view for the whole life of the binding.
 */
public abstract class AcFragmentSetMasterpwdBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btBack;

  @NonNull
  public final AppCompatButton btSet;

  @NonNull
  public final AppCompatButton btSetLater;

  @NonNull
  public final AppCompatButton btSetNow;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final EditText etPwd1;

  @NonNull
  public final EditText etPwd2;

  @NonNull
  public final AppCompatImageView ivPwd1ShowHide;

  @NonNull
  public final AppCompatImageView ivPwd2ShowHide;

  /**
   * These three sibling panels are only exposed here; showing or hiding them is left to the code
   * that holds the binding.
   */
  @NonNull
  public final LinearLayout llSetMasterPwdStep1;

  @NonNull
  public final LinearLayout llSetMasterPwdStep2;

  @NonNull
  public final LinearLayout llSetMasterPwdStepSuccess;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  /**
   * In this layout lottieLoading is a RelativeLayout container and the animation itself is
   * lottieAnimationView, so code shared with the sign binding, where lottieLoading is the
   * animation view, cannot treat the two fields alike.
   */
  @NonNull
  public final RelativeLayout lottieLoading;

  @NonNull
  public final MaterialCardView mcvPwd1;

  @NonNull
  public final MaterialCardView mcvPwd2;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tvDepositSub2;

  @NonNull
  public final TextView tvErrorMessage1;

  @NonNull
  public final TextView tvErrorMessage2;

  @NonNull
  public final TextView tvPwdSetFailed;

  @NonNull
  public final TextView tvTips1LearnMore;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Protected so the subclass setter can write it directly; it stays null until setImageURI or
   * setVariable stores a value.
   */
  @Bindable
  protected String mImageURI;

  /**
   * Arguments arrive in field declaration order and are copied one to one. Two arguments of the
   * same type, for example two AppCompatButtons, can be swapped without any compile error, which
   * would silently put the wrong button in the field.
   */
  protected AcFragmentSetMasterpwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btBack, AppCompatButton btSet, AppCompatButton btSetLater,
      AppCompatButton btSetNow, AppCompatImageView close, EditText etPwd1, EditText etPwd2,
      AppCompatImageView ivPwd1ShowHide, AppCompatImageView ivPwd2ShowHide,
      LinearLayout llSetMasterPwdStep1, LinearLayout llSetMasterPwdStep2,
      LinearLayout llSetMasterPwdStepSuccess, LottieAnimationView lottieAnimationView,
      RelativeLayout lottieLoading, MaterialCardView mcvPwd1, MaterialCardView mcvPwd2, TextView tv1,
      TextView tv2, TextView tvDepositSub2, TextView tvErrorMessage1, TextView tvErrorMessage2,
      TextView tvPwdSetFailed, TextView tvTips1LearnMore, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btBack = btBack;
    this.btSet = btSet;
    this.btSetLater = btSetLater;
    this.btSetNow = btSetNow;
    this.close = close;
    this.etPwd1 = etPwd1;
    this.etPwd2 = etPwd2;
    this.ivPwd1ShowHide = ivPwd1ShowHide;
    this.ivPwd2ShowHide = ivPwd2ShowHide;
    this.llSetMasterPwdStep1 = llSetMasterPwdStep1;
    this.llSetMasterPwdStep2 = llSetMasterPwdStep2;
    this.llSetMasterPwdStepSuccess = llSetMasterPwdStepSuccess;
    this.lottieAnimationView = lottieAnimationView;
    this.lottieLoading = lottieLoading;
    this.mcvPwd1 = mcvPwd1;
    this.mcvPwd2 = mcvPwd2;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvDepositSub2 = tvDepositSub2;
    this.tvErrorMessage1 = tvErrorMessage1;
    this.tvErrorMessage2 = tvErrorMessage2;
    this.tvPwdSetFailed = tvPwdSetFailed;
    this.tvTips1LearnMore = tvTips1LearnMore;
    this.tvTitle = tvTitle;
  }

  /**
   * The subclass implements this, and its setVariable forwards BR.imageURI here, so both routes
   * end in the same stored field.
   */
  public abstract void setImageURI(@Nullable String imageURI);

  @Nullable
  public String getImageURI() {
    return mImageURI;
  }

  /**
   * Uses the default DataBindingComponent; when attachToRoot is true the inflated tree is added to
   * root as well as returned.
   */
  @NonNull
  public static AcFragmentSetMasterpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSetMasterpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Marked @Deprecated; the overload above reaches it with the default component, and the
    // returned object is typed as this class for the fixed layout resource.
    return ViewDataBinding.<AcFragmentSetMasterpwdBinding>inflateInternal(inflater, R.layout.ac_fragment_set_masterpwd, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the root element's layout params are not
   * resolved against any container.
   */
  @NonNull
  public static AcFragmentSetMasterpwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSetMasterpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AcFragmentSetMasterpwdBinding>inflateInternal(inflater, R.layout.ac_fragment_set_masterpwd, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout instead of inflating a new tree.
   */
  public static AcFragmentSetMasterpwdBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AcFragmentSetMasterpwdBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the binding the library builds for this layout id is a subclass of
    // this type.
    return (AcFragmentSetMasterpwdBinding)bind(component, view, R.layout.ac_fragment_set_masterpwd);
  }
}
