/*
 * Declares the typed view fields of ac_fragment_sign_send_content and the static factories that
 * create them. Every inflate and bind overload ends in ViewDataBinding with
 * R.layout.ac_fragment_sign_send_content, which reaches DataBinderMapperImpl.getDataBinder. That
 * method checks the root tag and builds AcFragmentSignSendContentBindingImpl, which supplies the
 * views to the protected constructor here. The overloads without a component argument use
 * DataBindingUtil's default component.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import com.airbnb.lottie.LottieAnimationView;
import com.zendetor.auth.ui.sign.widget.KeyBoardView;
import com.zendetor.auth.ui.sign.widget.PasswordInputLayout;
import com.zendetor.auth.R;

/**
 * Typed holder for the views of the ac_fragment_sign_send_content layout, the content of SignSendContentView. It declares no bindable variables, so it only exposes views.
 */
public abstract class AcFragmentSignSendContentBinding extends ViewDataBinding {
  /**
   * A RelativeLayout serves as the confirm control. The example host waits until it is shown and
   * enabled, then taps it to finish a sign request. Each field is final, so it holds the same view
   * for the binding's whole life.
   */
  @NonNull
  public final RelativeLayout btConfirm;

  @NonNull
  public final TextView btSetPaymentPwd;

  @NonNull
  public final AppCompatImageView ivChainIcon;

  @NonNull
  public final ImageView ivFaceId;

  @NonNull
  public final KeyBoardView keyBoardView;

  @NonNull
  public final LinearLayout llAllContentExpLoading;

  @NonNull
  public final LinearLayout llBtConfirmContent;

  @NonNull
  public final LinearLayout llInputPassword;

  @NonNull
  public final LinearLayout llSignMode;

  /**
   * lottieLoading and skLoading are two separate loading views: a Lottie animation and a
   * ProgressBar.
   */
  @NonNull
  public final LottieAnimationView lottieLoading;

  @NonNull
  public final PasswordInputLayout passwordInputLayout;

  @NonNull
  public final RelativeLayout rlEnableFaceIdTitle;

  @NonNull
  public final ProgressBar skLoading;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvChainName;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvPasswordInputError;

  @NonNull
  public final TextView tvSignContent;

  @NonNull
  public final TextView tvSignContentDetail;

  @NonNull
  public final TextView tvSignTitle;

  /**
   * Views are assigned by position, in field order.
   */
  protected AcFragmentSignSendContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btConfirm,
      TextView btSetPaymentPwd,
      AppCompatImageView ivChainIcon,
      ImageView ivFaceId,
      KeyBoardView keyBoardView,
      LinearLayout llAllContentExpLoading,
      LinearLayout llBtConfirmContent,
      LinearLayout llInputPassword,
      LinearLayout llSignMode,
      LottieAnimationView lottieLoading,
      PasswordInputLayout passwordInputLayout,
      RelativeLayout rlEnableFaceIdTitle,
      ProgressBar skLoading,
      TextView tvAddress,
      TextView tvChainName,
      TextView tvForgetPassword,
      TextView tvPasswordInputError,
      TextView tvSignContent,
      TextView tvSignContentDetail,
      TextView tvSignTitle) {
    // _localFieldCount is passed straight to ViewDataBinding, which sizes its table of observed
    // fields from it.
    super(_bindingComponent, _root, _localFieldCount);
    // Each parameter is stored under the field of the same name. Two arguments of the same view
    // type could be swapped by a caller and still compile, so the position order has to be kept.
    this.btConfirm = btConfirm;
    this.btSetPaymentPwd = btSetPaymentPwd;
    this.ivChainIcon = ivChainIcon;
    this.ivFaceId = ivFaceId;
    this.keyBoardView = keyBoardView;
    this.llAllContentExpLoading = llAllContentExpLoading;
    this.llBtConfirmContent = llBtConfirmContent;
    this.llInputPassword = llInputPassword;
    this.llSignMode = llSignMode;
    this.lottieLoading = lottieLoading;
    this.passwordInputLayout = passwordInputLayout;
    this.rlEnableFaceIdTitle = rlEnableFaceIdTitle;
    this.skLoading = skLoading;
    this.tvAddress = tvAddress;
    this.tvChainName = tvChainName;
    this.tvForgetPassword = tvForgetPassword;
    this.tvPasswordInputError = tvPasswordInputError;
    this.tvSignContent = tvSignContent;
    this.tvSignContentDetail = tvSignContentDetail;
    this.tvSignTitle = tvSignTitle;
  }

  /**
   * Inflates into root and attaches the result only when attachToRoot is true. Either way, root
   * supplies the layout parameters.
   */
  @NonNull
  public static AcFragmentSignSendContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignSendContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates through DataBindingUtil, which asks the mapper. A root lacking the
    // "layout/ac_fragment_sign_send_content_0" tag throws there instead of returning a binding.
    return ViewDataBinding.<AcFragmentSignSendContentBinding>inflateInternal(inflater, R.layout.ac_fragment_sign_send_content, root, attachToRoot, component);
  }

  /**
   * The detached form, for content that is added to a parent later, such as the content of
   * SignSendContentView.
   */
  @NonNull
  public static AcFragmentSignSendContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignSendContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation: no parent, and attachToRoot is false.
    return ViewDataBinding.<AcFragmentSignSendContentBinding>inflateInternal(inflater, R.layout.ac_fragment_sign_send_content, null, false, component);
  }

  /**
   * Wraps a view that has already been inflated, for example by a parent layout, and types the
   * result as this abstract class.
   */
  public static AcFragmentSignSendContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The mapper's tag checks apply here too: a view with no tag gives a RuntimeException, and a
   * wrong tag gives an IllegalArgumentException, both thrown from DataBinderMapperImpl.
   */
  @Deprecated
  public static AcFragmentSignSendContentBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an ac_fragment_sign_send_content hierarchy.
    return (AcFragmentSignSendContentBinding)bind(component, view, R.layout.ac_fragment_sign_send_content);
  }
}
