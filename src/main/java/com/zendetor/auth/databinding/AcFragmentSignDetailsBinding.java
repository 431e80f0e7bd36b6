/*
 * Holds four views of the ac_fragment_sign_details layout as public final fields: the root
 * RelativeLayout, a content LinearLayout, a MaterialCardView and a title TextView. Unlike the
 * master password and sign bindings, it declares no bindable variable, so it has no abstract
 * setter. A subclass only has to pass the view references through the protected constructor.
 * Callers get instances from the static inflate and bind factories, which all pass
 * R.layout.ac_fragment_sign_details to ViewDataBinding.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.zendetor.auth.R;

public abstract class AcFragmentSignDetailsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final MaterialCardView mcvSend;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments are copied one to one in declaration order; each has a distinct view type, so a
   * misordered call fails to compile.
   */
  protected AcFragmentSignDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llContent, MaterialCardView mcvSend, RelativeLayout rlRoot, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llContent = llContent;
    this.mcvSend = mcvSend;
    this.rlRoot = rlRoot;
    this.tvTitle = tvTitle;
  }

  /**
   * Uses the default DataBindingComponent; with attachToRoot true the tree is also added to root.
   */
  @NonNull
  public static AcFragmentSignDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Marked @Deprecated; the non-deprecated overloads reach it with the default component.
    return ViewDataBinding.<AcFragmentSignDetailsBinding>inflateInternal(inflater, R.layout.ac_fragment_sign_details, root, attachToRoot, component);
  }

  @NonNull
  public static AcFragmentSignDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AcFragmentSignDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the root element's layout params are
    // not resolved against a container.
    return ViewDataBinding.<AcFragmentSignDetailsBinding>inflateInternal(inflater, R.layout.ac_fragment_sign_details, null, false, component);
  }

  public static AcFragmentSignDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AcFragmentSignDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding the library creates for this layout id is a subclass of this
    // type.
    return (AcFragmentSignDetailsBinding)bind(component, view, R.layout.ac_fragment_sign_details);
  }
}
