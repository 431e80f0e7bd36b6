/*
 * Gives typed access to the views of the ac_fragment_login layout, plus one bindable string,
 * imageURI, through the Android data binding library. Callers get an instance from one of the
 * static inflate or bind methods, each of which routes to ViewDataBinding to build the concrete
 * subclass. That subclass casts each located view and passes it to the protected constructor,
 * which stores it once in a final field. imageURI lives in a protected field that getImageURI
 * reads, while writing it is left to the subclass's setImageURI.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.zendetor.auth.R;
import com.zendetor.auth.customview.PNPasswordEditText;

public abstract class AcFragmentLoginBinding extends ViewDataBinding {
  /**
   * Every public view field is final and assigned exactly once in the constructor, so a reference
   * a caller holds stays valid for the life of this binding.
   */
  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView btSend;

  @NonNull
  public final TextView btVerify;

  @NonNull
  public final PNPasswordEditText etCode;

  @NonNull
  public final EditText etPhoneOrEmail;

  @NonNull
  public final View includePowerBy;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivChainArrow;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llCountryChoice;

  @NonNull
  public final LinearLayout llStep1;

  @NonNull
  public final LinearLayout llStep2;

  @NonNull
  public final LottieAnimationView lottieLoading;

  @NonNull
  public final LottieAnimationView lottieLoadingVerify;

  @NonNull
  public final MaterialCardView mcvPhoneEmail;

  @NonNull
  public final MaterialCardView mcvPhoneEmailCode;

  @NonNull
  public final MaterialCardView mcvSend;

  @NonNull
  public final MaterialCardView mcvVerify;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlOr;

  @NonNull
  public final TextView tvCountryCode;

  @NonNull
  public final TextView tvCountryFlag;

  @NonNull
  public final TextView tvErrorMsg1;

  @NonNull
  public final TextView tvErrorMsg2;

  @NonNull
  public final TextView tvProjectDesc;

  @NonNull
  public final TextView tvProjectName;

  @NonNull
  public final TextView tvSendAgain;

  /**
   * Starts null and is written only by the subclass's setImageURI, so getImageURI returns null
   * until a value has been set.
   */
  @Bindable
  protected String mImageURI;

  /**
   * The view parameters arrive in the same order as the fields are declared. The subclass casts
   * each one before the call, so a view of the wrong type fails there with ClassCastException.
   */
  protected AcFragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout bottomLayout, TextView btSend, TextView btVerify, PNPasswordEditText etCode,
      EditText etPhoneOrEmail, View includePowerBy, AppCompatImageView ivBack,
      AppCompatImageView ivChainArrow, ImageView ivLogo, LinearLayout llCountryChoice,
      LinearLayout llStep1, LinearLayout llStep2, LottieAnimationView lottieLoading,
      LottieAnimationView lottieLoadingVerify, MaterialCardView mcvPhoneEmail,
      MaterialCardView mcvPhoneEmailCode, MaterialCardView mcvSend, MaterialCardView mcvVerify,
      RecyclerView recyclerView, RelativeLayout rlOr, TextView tvCountryCode, TextView tvCountryFlag,
      TextView tvErrorMsg1, TextView tvErrorMsg2, TextView tvProjectDesc, TextView tvProjectName,
      TextView tvSendAgain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLayout = bottomLayout;
    this.btSend = btSend;
    this.btVerify = btVerify;
    this.etCode = etCode;
    this.etPhoneOrEmail = etPhoneOrEmail;
    this.includePowerBy = includePowerBy;
    this.ivBack = ivBack;
    this.ivChainArrow = ivChainArrow;
    this.ivLogo = ivLogo;
    this.llCountryChoice = llCountryChoice;
    this.llStep1 = llStep1;
    this.llStep2 = llStep2;
    this.lottieLoading = lottieLoading;
    this.lottieLoadingVerify = lottieLoadingVerify;
    this.mcvPhoneEmail = mcvPhoneEmail;
    this.mcvPhoneEmailCode = mcvPhoneEmailCode;
    this.mcvSend = mcvSend;
    this.mcvVerify = mcvVerify;
    this.recyclerView = recyclerView;
    this.rlOr = rlOr;
    this.tvCountryCode = tvCountryCode;
    this.tvCountryFlag = tvCountryFlag;
    this.tvErrorMsg1 = tvErrorMsg1;
    this.tvErrorMsg2 = tvErrorMsg2;
    this.tvProjectDesc = tvProjectDesc;
    this.tvProjectName = tvProjectName;
    this.tvSendAgain = tvSendAgain;
  }

  /**
   * Abstract, so the concrete binding decides how the value is stored. getImageURI only reads back
   * the field that implementation writes.
   */
  public abstract void setImageURI(@Nullable String ImageURI);

  @Nullable
  public String getImageURI() {
    return mImageURI;
  }

  /**
   * Uses the default component from DataBindingUtil. When attachToRoot is true the inflated layout
   * is added to root, which may be null when there is no parent.
   */
  @NonNull
  public static AcFragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.ac_fragment_login and returns the binding built for it,
    // typed as this class.
    return ViewDataBinding.<AcFragmentLoginBinding>inflateInternal(inflater, R.layout.ac_fragment_login, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, by delegating to the two-argument form with the
   * default component.
   */
  @NonNull
  public static AcFragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false, layout parameters from a parent are not applied and nothing is
    // attached.
    return ViewDataBinding.<AcFragmentLoginBinding>inflateInternal(inflater, R.layout.ac_fragment_login, null, false, component);
  }

  /**
   * Binds a view that has already been inflated from this layout, using the default component.
   */
  public static AcFragmentLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AcFragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for view under R.layout.ac_fragment_login; the ViewDataBinding that
    // comes back is cast to this type.
    return (AcFragmentLoginBinding)bind(component, view, R.layout.ac_fragment_login);
  }
}
