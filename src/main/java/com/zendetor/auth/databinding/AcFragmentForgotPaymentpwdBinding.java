/*
 * Holds typed references to two buttons, a countdown text view named tvCountCown and a title text
 * view from ac_fragment_forgot_paymentpwd. It also provides static factories that inflate that
 * layout or wrap an existing view holding it. Each inflate overload finishes in
 * ViewDataBinding.inflateInternal, and each bind overload finishes in the base bind, all with
 * R.layout.ac_fragment_forgot_paymentpwd. The shorter overloads use
 * DataBindingUtil.getDefaultComponent() as the component. The concrete subclass looks up the four
 * views and passes them to the protected constructor.
 */
package com.zendetor.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

public abstract class AcFragmentForgotPaymentpwdBinding
  extends ViewDataBinding
{
	@NonNull
	public final AppCompatButton btForgotPwd;
	@NonNull
	public final AppCompatButton btSetPaymentPwd;
	@NonNull
	public final TextView tvCountCown;
	@NonNull
	public final AppCompatTextView tvTitle;
	
	/**
	 * Views are stored in parameter order, and the subclass maps its slots to this order.
	 */
	protected AcFragmentForgotPaymentpwdBinding(Object bindingComponent, View root, int localFieldCount, AppCompatButton btForgotPwd, AppCompatButton btSetPaymentPwd, TextView tvCountCown, AppCompatTextView tvTitle)
	{
		super(bindingComponent, root, localFieldCount);
		this.btForgotPwd = btForgotPwd;
		this.btSetPaymentPwd = btSetPaymentPwd;
		this.tvCountCown = tvCountCown;
		this.tvTitle = tvTitle;
	}
	
	@NonNull
	public static AcFragmentForgotPaymentpwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
	{
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcFragmentForgotPaymentpwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component)
	{
		// If attachToParent is true the inflated root is added to parent. The cast relies on this
		// layout producing this binding type.
		return (AcFragmentForgotPaymentpwdBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_fragment_forgot_paymentpwd, parent, attachToParent, component);
	}
	
	@NonNull
	public static AcFragmentForgotPaymentpwdBinding inflate(@NonNull LayoutInflater inflater)
	{
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	@NonNull
	public static AcFragmentForgotPaymentpwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component)
	{
		// No parent is passed, so the root stays detached and parent-dependent layout params are
		// not resolved.
		return (AcFragmentForgotPaymentpwdBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ac_fragment_forgot_paymentpwd, null, false, component);
	}
	
	public static AcFragmentForgotPaymentpwdBinding bind(@NonNull View view)
	{
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	
	@Deprecated
	public static AcFragmentForgotPaymentpwdBinding bind(@NonNull View view, @Nullable Object component)
	{
		// Wraps a view already holding this layout rather than inflating another.
		return (AcFragmentForgotPaymentpwdBinding) bind(component, view, R.layout.ac_fragment_forgot_paymentpwd);
	}
}
