/*
 * Exposes the root RelativeLayout of ac_activity_common_dialog as rlMain, and provides static
 * factories to inflate that layout or wrap an existing view holding it. All inflate overloads call
 * ViewDataBinding.inflateInternal with R.layout.ac_activity_common_dialog, and both bind overloads
 * use the same id. Overloads without a component argument substitute
 * DataBindingUtil.getDefaultComponent(). The subclass passes the root itself as rlMain, since the
 * layout maps no other views.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

public abstract class AcActivityCommonDialogBinding
  extends ViewDataBinding
{
	@NonNull
	public final RelativeLayout rlMain;
	
	/**
	 * rlMain is stored as given, and the subclass passes the layout root here.
	 */
	protected AcActivityCommonDialogBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout rlMain)
	{
		super(bindingComponent, root, localFieldCount);
		this.rlMain = rlMain;
	}
	
	@NonNull
	public static AcActivityCommonDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
	{
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcActivityCommonDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component)
	{
		// With attachToParent true the inflated view is added to parent, and the cast assumes this
		// layout id yields this binding type.
		return (AcActivityCommonDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_activity_common_dialog, parent, attachToParent, component);
	}
	
	@NonNull
	public static AcActivityCommonDialogBinding inflate(@NonNull LayoutInflater inflater)
	{
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcActivityCommonDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component)
	{
		// Inflates without a parent, so the root stays detached until the caller adds it.
		return (AcActivityCommonDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_activity_common_dialog, null, false, component);
	}
	
	public static AcActivityCommonDialogBinding bind(@NonNull View view)
	{
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	public static AcActivityCommonDialogBinding bind(@NonNull View view, @Nullable Object component)
	{
		// Wraps a view that already contains this layout instead of inflating another.
		return (AcActivityCommonDialogBinding) bind(component, view, R.layout.ac_activity_common_dialog);
	}
}
