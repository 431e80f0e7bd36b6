/*
 * Holds typed references to a content FrameLayout, a Lottie loading animation, a progress bar and
 * a web view from ac_activity_cloudflare. It also offers static factories that inflate that layout
 * or wrap an existing view holding it. The inflate overloads all end in
 * ViewDataBinding.inflateInternal, and the bind overloads all end in the base bind, each with
 * R.layout.ac_activity_cloudflare. The shorter overloads fill in
 * DataBindingUtil.getDefaultComponent(). The concrete subclass locates the four views and passes
 * them through the protected constructor in field order.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zendetor.auth.R;

public abstract class AcActivityCloudflareBinding
  extends ViewDataBinding
{
	@NonNull
	public final FrameLayout flContent;
	@NonNull
	public final LottieAnimationView lottieLoading;
	@NonNull
	public final ProgressBar progressBar;
	@NonNull
	public final WebView webView;
	
	/**
	 * The views are stored in parameter order, and the subclass must pass them in that order even
	 * though its slot numbers differ.
	 */
	protected AcActivityCloudflareBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout flContent, LottieAnimationView lottieLoading, ProgressBar progressBar, WebView webView)
	{
		super(bindingComponent, root, localFieldCount);
		this.flContent = flContent;
		this.lottieLoading = lottieLoading;
		this.progressBar = progressBar;
		this.webView = webView;
	}
	
	@NonNull
	public static AcActivityCloudflareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
	{
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcActivityCloudflareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component)
	{
		// If attachToParent is true the new root is added to parent. Otherwise parent only
		// supplies the context for layout params.
		return (AcActivityCloudflareBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_activity_cloudflare, parent, attachToParent, component);
	}
	
	@NonNull
	public static AcActivityCloudflareBinding inflate(@NonNull LayoutInflater inflater)
	{
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcActivityCloudflareBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component)
	{
		// Inflates with no parent and no attachment, so the caller places the root view.
		return (AcActivityCloudflareBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_activity_cloudflare, null, false, component);
	}
	
	public static AcActivityCloudflareBinding bind(@NonNull View view)
	{
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	public static AcActivityCloudflareBinding bind(@NonNull View view, @Nullable Object component)
	{
		// Wraps a view that already holds this layout rather than inflating a new one.
		return (AcActivityCloudflareBinding) bind(component, view, R.layout.ac_activity_cloudflare);
	}
}
