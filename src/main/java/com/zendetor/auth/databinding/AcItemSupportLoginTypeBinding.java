/*
 * Exposes the single ImageView of an ac_item_support_login_type item and the factories that
 * inflate the layout or wrap an existing view of it. Each factory funnels into ViewDataBinding's
 * inflateInternal or bind with this layout id, and that call builds the concrete subclass. The
 * overloads without a component pass DataBindingUtil's default one.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

/**
 * Binding for ac_item_support_login_type. Each public field is a view from that layout, set once in the constructor.
 */
public abstract class AcItemSupportLoginTypeBinding
  extends ViewDataBinding
{
	@NonNull
	public final ImageView ivIcon;
	
	/**
	 * localFieldCount counts observed fields; the concrete subclass passes 0.
	 */
	protected AcItemSupportLoginTypeBinding(Object bindingComponent, View root, int localFieldCount, ImageView ivIcon)
	{
		super(bindingComponent, root, localFieldCount);
		this.ivIcon = ivIcon;
	}
	
	@NonNull
	public static AcItemSupportLoginTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
	{
		// parent gives the item its layout params; attachToParent decides whether the item is also
		// added to it.
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcItemSupportLoginTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component)
	{
		return (AcItemSupportLoginTypeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_item_support_login_type, parent, attachToParent, component);
	}
	
	@NonNull
	public static AcItemSupportLoginTypeBinding inflate(@NonNull LayoutInflater inflater)
	{
		// Detached inflation: with no parent, the root's layout params are not applied.
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcItemSupportLoginTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component)
	{
		return (AcItemSupportLoginTypeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_item_support_login_type, null, false, component);
	}
	
	public static AcItemSupportLoginTypeBinding bind(@NonNull View view)
	{
		// Wraps a view that is already inflated; no new views are created.
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	public static AcItemSupportLoginTypeBinding bind(@NonNull View view, @Nullable Object component)
	{
		// view must be the root of this layout for the cast to hold.
		return (AcItemSupportLoginTypeBinding) bind(component, view, R.layout.ac_item_support_login_type);
	}
}
