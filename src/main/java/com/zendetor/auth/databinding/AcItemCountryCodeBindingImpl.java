/*
 * Binds the country-code list item: it looks up the root LinearLayout and the icon, name and code
 * TextViews into the base binding's fields. The layout has no bound variables, so each bind pass
 * only clears the dirty flags. The constructor marks everything dirty and requests a rebind, and
 * executeBindings then takes and resets the flags under the object's lock.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

public class AcItemCountryCodeBindingImpl
  extends AcItemCountryCodeBinding
{
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	@NonNull
	private final LinearLayout mboundView0;
	/**
	 * Bit 0 marks a pending rebind: it is set to 1 by invalidateAll and reset to 0 by
	 * executeBindings.
	 */
	private long mDirtyFlags;
	
	public AcItemCountryCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root)
	{
		// Four slots: slot 0 is the root, and slots 1 to 3 come from sViewsWithIds.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}
	
	private AcItemCountryCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
	{
		// Arguments follow field order: tvCode is slot 3, tvIcon slot 1 and tvName slot 2.
		super(bindingComponent, root, 0, (TextView) bindings[3], (TextView) bindings[1], (TextView) bindings[2]);
		this.mDirtyFlags = -1L;
		this.mboundView0 = ((LinearLayout) bindings[0]);
		this.mboundView0.setTag(null);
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
	
	/**
	 * Returns true for any id and stores nothing, since this layout declares no variables.
	 */
	public boolean setVariable(int variableId, @Nullable Object variable)
	{
		boolean variableSet = true;
		return variableSet;
	}
	
	/**
	 * No observable fields are watched, so no field change ever asks for a rebind.
	 */
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
	{
		return false;
	}
	
	protected void executeBindings()
	{
		long dirtyFlags = 0L;
		// The flags are read and reset under the same lock as invalidateAll, so an invalidation
		// made at the same time is not lost.
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
	}
	
	static {
		sViewsWithIds = new SparseIntArray();
		// Maps view ids to their slots in the bindings array
		sViewsWithIds.put(R.id.tvIcon, 1);
		sViewsWithIds.put(R.id.tvName, 2);
		sViewsWithIds.put(R.id.tvCode, 3);
	}
}
