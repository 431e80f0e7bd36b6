/*
 * Holds typed references to the close image, progress bar and web view of the ac_activity_account
 * layout, and offers static factories that either inflate that layout or wrap a view that already
 * holds it. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.ac_activity_account, and every bind overload ends in the base bind with the same layout
 * id. The shorter overloads differ only in passing DataBindingUtil.getDefaultComponent() as the
 * component. The concrete subclass looks up the views and hands them to the protected constructor.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

public abstract class AcActivityAccountBinding
  extends ViewDataBinding
{
	@NonNull
	public final ImageView close;
	@NonNull
	public final ProgressBar progressBar;
	@NonNull
	public final WebView webView;
	
	/**
	 * localFieldCount is the number of observable fields the subclass tracks, and the three views
	 * arrive already looked up in the layout.
	 */
	protected AcActivityAccountBinding(Object bindingComponent, View root, int localFieldCount, ImageView close, ProgressBar progressBar, WebView webView)
	{
		super(bindingComponent, root, localFieldCount);
		this.close = close;
		this.progressBar = progressBar;
		this.webView = webView;
	}
	
	@NonNull
	public static AcActivityAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
	{
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcActivityAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component)
	{
		// When attachToParent is true the inflated root is added to parent. The cast relies on
		// this layout id producing this binding type.
		return (AcActivityAccountBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_activity_account, parent, attachToParent, component);
	}
	
	@NonNull
	public static AcActivityAccountBinding inflate(@NonNull LayoutInflater inflater)
	{
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcActivityAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component)
	{
		// No parent is passed, so the inflated view is left detached and the caller must add it to
		// a container.
		return (AcActivityAccountBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_activity_account, null, false, component);
	}
	
	public static AcActivityAccountBinding bind(@NonNull View view)
	{
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	public static AcActivityAccountBinding bind(@NonNull View view, @Nullable Object component)
	{
		// Wraps a view that already holds this layout instead of inflating a new copy.
		return (AcActivityAccountBinding) bind(component, view, R.layout.ac_activity_account);
	}
}
