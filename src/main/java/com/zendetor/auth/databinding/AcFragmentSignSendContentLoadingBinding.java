/*
 * Declares the typed view fields of the ac_fragment_sign_send_content_loading layout and the
 * static factories that produce them. Both inflate paths and both bind paths end in
 * ViewDataBinding's inflateInternal or bind with this layout's id, and that call returns an
 * instance of the concrete subclass built through the protected constructor. The overloads without
 * a component only fill in DataBindingUtil's default component. Because the fields are final and
 * assigned once, callers read views straight off the returned object.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import io.supercharge.shimmerlayout.ShimmerLayout;
import com.zendetor.auth.R;

/**
 * Typed holder for the views of the ac_fragment_sign_send_content_loading layout, the placeholder of SignSendContentViewLoading. It declares no bindable variables, so it only exposes views.
 */
public abstract class AcFragmentSignSendContentLoadingBinding extends ViewDataBinding {
  /**
   * Filled from slot 2 of the mapped views.
   */
  @NonNull
  public final TextView btSetPaymentPwd;

  /**
   * Filled from slot 1 of the mapped views.
   */
  @NonNull
  public final ShimmerLayout shimmerLayout;

  /**
   * Views are assigned by position, in field order.
   */
  protected AcFragmentSignSendContentLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btSetPaymentPwd,
      ShimmerLayout shimmerLayout) {
    // _localFieldCount is the number of observed fields the binding tracks; the concrete subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btSetPaymentPwd = btSetPaymentPwd;
    this.shimmerLayout = shimmerLayout;
  }

  @NonNull
  public static AcFragmentSignSendContentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component stays null unless the app has set one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignSendContentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; root also supplies the layout
    // params of the new root view.
    return ViewDataBinding.<AcFragmentSignSendContentLoadingBinding>inflateInternal(inflater, R.layout.ac_fragment_sign_send_content_loading, root, attachToRoot, component);
  }

  @NonNull
  public static AcFragmentSignSendContentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes of the root view are not applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignSendContentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation: no parent, and attachToRoot is false.
    return ViewDataBinding.<AcFragmentSignSendContentLoadingBinding>inflateInternal(inflater, R.layout.ac_fragment_sign_send_content_loading, null, false, component);
  }

  public static AcFragmentSignSendContentLoadingBinding bind(@NonNull View view) {
    // For a view tree that already exists; nothing is inflated again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AcFragmentSignSendContentLoadingBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an ac_fragment_sign_send_content_loading hierarchy.
    return (AcFragmentSignSendContentLoadingBinding)bind(component, view, R.layout.ac_fragment_sign_send_content_loading);
  }
}
