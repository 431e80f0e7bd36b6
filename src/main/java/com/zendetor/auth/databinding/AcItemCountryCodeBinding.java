/*
 * Holds the three TextViews of an ac_item_country_code row and offers factories that inflate that
 * layout or attach to an existing view of it. Every factory ends in ViewDataBinding's
 * inflateInternal or bind with this layout id. That call constructs the concrete subclass with the
 * views it found. The overloads without a component pass DataBindingUtil's default one.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

/**
 * Binding for ac_item_country_code. Each public field is a view from that layout, set once in the constructor.
 */
public abstract class AcItemCountryCodeBinding
  extends ViewDataBinding
{
	@NonNull
	public final TextView tvCode;
	@NonNull
	public final TextView tvIcon;
	@NonNull
	public final TextView tvName;
	
	/**
	 * localFieldCount is the number of observed fields; the concrete subclass passes 0.
	 */
	protected AcItemCountryCodeBinding(Object bindingComponent, View root, int localFieldCount, TextView tvCode, TextView tvIcon, TextView tvName)
	{
		super(bindingComponent, root, localFieldCount);
		this.tvCode = tvCode;
		this.tvIcon = tvIcon;
		this.tvName = tvName;
	}
	
	@NonNull
	public static AcItemCountryCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
	{
		// When attachToParent is false, parent still supplies layout params, but the caller is
		// left to add the row.
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcItemCountryCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component)
	{
		return (AcItemCountryCodeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_item_country_code, parent, attachToParent, component);
	}
	
	@NonNull
	public static AcItemCountryCodeBinding inflate(@NonNull LayoutInflater inflater)
	{
		// With no parent, the row's own layout_width and layout_height are not applied.
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcItemCountryCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component)
	{
		return (AcItemCountryCodeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_item_country_code, null, false, component);
	}
	
	public static AcItemCountryCodeBinding bind(@NonNull View view)
	{
		// For a view of this layout that already exists; nothing is inflated.
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	public static AcItemCountryCodeBinding bind(@NonNull View view, @Nullable Object component)
	{
		// The cast holds only when view is the root of an ac_item_country_code hierarchy.
		return (AcItemCountryCodeBinding) bind(component, view, R.layout.ac_item_country_code);
	}
}
