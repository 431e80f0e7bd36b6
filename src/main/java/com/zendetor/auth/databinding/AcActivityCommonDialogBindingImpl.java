/*
 * Concrete binding for ac_activity_common_dialog. sViewsWithIds is null, so mapBindings fills a
 * one-slot array with only the root, and that root becomes rlMain. With no variables or observable
 * fields, the flag methods just record and clear one pending-rebind bit.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AcActivityCommonDialogBindingImpl
  extends AcActivityCommonDialogBinding
{
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	private long mDirtyFlags;
	
	public AcActivityCommonDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root)
	{
		// A size of 1 holds only the root at slot 0, because no view ids are mapped.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
	}
	
	private AcActivityCommonDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
	{
		super(bindingComponent, root, 0, (RelativeLayout) bindings[0]);
		this.mDirtyFlags = -1L;
		// The root view is rlMain itself, so its tag is cleared before setRootTag stores this
		// binding on root.
		this.rlMain.setTag(null);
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
		// No variables exist, so every id is reported as accepted and nothing is stored.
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
			// Clearing under the lock means a later invalidateAll will schedule a fresh pass.
			this.mDirtyFlags = 0L;
		}
	}
}
