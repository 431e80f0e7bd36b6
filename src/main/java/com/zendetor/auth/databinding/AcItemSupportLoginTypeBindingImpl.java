/*
 * Binds the ac_item_support_login_type layout. mapBindings finds the FrameLayout root and ivIcon;
 * the abstract class receives ivIcon and the root stays in mboundView0. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the object's lock. A rebind
 * therefore counts as pending from invalidateAll until executeBindings clears it.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

/**
 * This layout has no variables or expressions, so a binding pass only clears the dirty flag.
 */
public class AcItemSupportLoginTypeBindingImpl
  extends AcItemSupportLoginTypeBinding
{
	/**
	 * No included layouts, so mapBindings gets null.
	 */
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	@NonNull
	private final FrameLayout mboundView0;
	/**
	 * All ones at construction, 1 after the constructor's invalidateAll, and 0 after each pass.
	 */
	private long mDirtyFlags;
	
	public AcItemSupportLoginTypeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root)
	{
		// Two slots: slot 0 is the root and slot 1 is ivIcon.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}
	
	private AcItemSupportLoginTypeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
	{
		super(bindingComponent, root, 0, (ImageView) bindings[1]);
		this.mDirtyFlags = -1L;
		this.mboundView0 = ((FrameLayout) bindings[0]);
		// Drops the tag that marked the root for mapBindings; setRootTag then attaches this
		// binding to the root.
		this.mboundView0.setTag(null);
		setRootTag(root);
		invalidateAll();
	}
	
	public void invalidateAll()
	{
		synchronized (this) {
			this.mDirtyFlags = 1L;
		}
		// Schedules executeBindings instead of running it now.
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
		// Accepts any id without storing anything, since the layout declares no variables.
		boolean variableSet = true;
		return variableSet;
	}
	
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
	{
		// No observed fields were registered, so nothing triggers a rebind.
		return false;
	}
	
	protected void executeBindings()
	{
		// The copied flags go unused because there is nothing to bind.
		long dirtyFlags = 0L;
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
	}
	
	static {
		sViewsWithIds = new SparseIntArray();
		// Maps view ids to their slots in the bindings array
		sViewsWithIds.put(R.id.ivIcon, 1);
	}
}
