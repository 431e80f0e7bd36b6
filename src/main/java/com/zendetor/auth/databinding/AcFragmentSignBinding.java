/*
 * Holds the nine id-bearing views of the ac_fragment_sign layout as public final fields, together
 * with one bindable string, mImageURI. The views include a close image, a Lottie animation and
 * several custom views from the sign widget package. Callers get an instance through the static
 * inflate or bind factories, which pass R.layout.ac_fragment_sign to ViewDataBinding. The concrete
 * subclass fills every field through the protected constructor and implements setImageURI.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zendetor.auth.R;
import com.zendetor.auth.ui.sign.widget.ForgotPaymentPwdView;
import com.zendetor.auth.ui.sign.widget.SignSendContentView;
import com.zendetor.auth.ui.sign.widget.SignSendContentViewLoading;
import com.zendetor.auth.ui.sign.widget.SignSettingView;
import com.zendetor.auth.ui.sign.widget.SignSuccessFailedView;

public abstract class AcFragmentSignBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final ForgotPaymentPwdView forgotPwd;

  @NonNull
  public final LinearLayout llAllContentExpLoading;

  /**
   * Here lottieLoading is the LottieAnimationView itself, not a RelativeLayout wrapper as in the
   * master password binding.
   */
  @NonNull
  public final LottieAnimationView lottieLoading;

  /**
   * Filled from slot 0 of the mapped array, which is the layout's root view.
   */
  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final SignSettingView rlSetting;

  @NonNull
  public final SignSendContentView signSendContentView;

  @NonNull
  public final SignSendContentViewLoading signSendContentViewLoading;

  @NonNull
  public final SignSuccessFailedView signSuccessFailedView;

  /**
   * Stays null until setImageURI runs; getImageURI returns it without any other processing.
   */
  @Bindable
  protected String mImageURI;

  /**
   * Arguments are copied in declaration order; each custom sign widget has its own type, so mixing
   * up those arguments would fail to compile.
   */
  protected AcFragmentSignBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView close, ForgotPaymentPwdView forgotPwd, LinearLayout llAllContentExpLoading,
      LottieAnimationView lottieLoading, RelativeLayout rlRoot, SignSettingView rlSetting,
      SignSendContentView signSendContentView,
      SignSendContentViewLoading signSendContentViewLoading,
      SignSuccessFailedView signSuccessFailedView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.forgotPwd = forgotPwd;
    this.llAllContentExpLoading = llAllContentExpLoading;
    this.lottieLoading = lottieLoading;
    this.rlRoot = rlRoot;
    this.rlSetting = rlSetting;
    this.signSendContentView = signSendContentView;
    this.signSendContentViewLoading = signSendContentViewLoading;
    this.signSuccessFailedView = signSuccessFailedView;
  }

  public abstract void setImageURI(@Nullable String imageURI);

  @Nullable
  public String getImageURI() {
    return mImageURI;
  }

  /**
   * Uses the default DataBindingComponent; with attachToRoot true the inflated tree is also added
   * to root.
   */
  @NonNull
  public static AcFragmentSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Marked @Deprecated; the non-deprecated overloads reach it with the default component.
    return ViewDataBinding.<AcFragmentSignBinding>inflateInternal(inflater, R.layout.ac_fragment_sign, root, attachToRoot, component);
  }

  @NonNull
  public static AcFragmentSignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the root element's layout params are
    // not resolved against a container.
    return ViewDataBinding.<AcFragmentSignBinding>inflateInternal(inflater, R.layout.ac_fragment_sign, null, false, component);
  }

  /**
   * Wraps a view already inflated from ac_fragment_sign instead of inflating a new tree.
   */
  public static AcFragmentSignBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AcFragmentSignBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding the library creates for this layout id is a subclass of this
    // type.
    return (AcFragmentSignBinding)bind(component, view, R.layout.ac_fragment_sign);
  }
}
