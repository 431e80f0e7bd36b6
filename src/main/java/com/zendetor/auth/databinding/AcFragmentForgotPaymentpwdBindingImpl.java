/*
 * Concrete binding for ac_fragment_forgot_paymentpwd. mapBindings fills a five-slot array: slot 0
 * is the root RelativeLayout, and slots 1 to 4 come from the ids registered in the static block.
 * The private constructor passes those slots to the parent in reverse slot order, so the two
 * places must stay in step. The layout has no variables, so the dirty flag only marks a pending
 * rebind.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

public class AcFragmentForgotPaymentpwdBindingImpl
  extends AcFragmentForgotPaymentpwdBinding
{
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	@NonNull
	private final RelativeLayout mboundView0;
	/**
	 * Is 1 while a rebind is pending and 0 after executeBindings, and it is guarded by the
	 * instance lock.
	 */
	private long mDirtyFlags;
	
	public AcFragmentForgotPaymentpwdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root)
	{
		// A size of 5 holds the root plus the four id-mapped views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}
	
	private AcFragmentForgotPaymentpwdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
	{
		// Slots are passed in reverse: btForgotPwd takes slot 4, btSetPaymentPwd slot 3,
		// tvCountCown slot 2 and tvTitle slot 1.
		super(bindingComponent, root, 0, (AppCompatButton) bindings[4], (AppCompatButton) bindings[3], (TextView) bindings[2], (AppCompatTextView) bindings[1]);
		this.mDirtyFlags = -1L;
		this.mboundView0 = ((RelativeLayout) bindings[0]);
		this.mboundView0.setTag(null);
		// Stores this binding on root so that later bind lookups return it.
		setRootTag(root);
		invalidateAll();
	}
	
	public void invalidateAll()
	{
		synchronized (this) {
			this.mDirtyFlags = 1L;
		}
		requestRebind();
	}
	
	public boolean hasPendingBindings()
	{
		synchronized (this) {
			if (this.mDirtyFlags != 0L) {
				return true;
			}
			return false;
		}
	}
	
	public boolean setVariable(int variableId, @Nullable Object variable)
	{
		// Any id is reported as accepted because the layout declares no variables.
		boolean variableSet = true;
		return variableSet;
	}
	
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
	{
		return false;
	}
	
	protected void executeBindings()
	{
		long dirtyFlags = 0L;
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			// Clearing inside the lock lets an invalidate that arrives afterward schedule another
			// pass.
			this.mDirtyFlags = 0L;
		}
	}
	
	static {
		sViewsWithIds = new SparseIntArray();
		// Maps view ids to their slots in the bindings array
		sViewsWithIds.put(R.id.tvTitle, 1);
		sViewsWithIds.put(R.id.tvCountCown, 2);
		sViewsWithIds.put(R.id.btSetPaymentPwd, 3);
		sViewsWithIds.put(R.id.btForgotPwd, 4);
	}
}
