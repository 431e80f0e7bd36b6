/*
 * Concrete binding for ac_activity_account. mapBindings walks the root view once and fills a
 * four-slot array: slot 0 is the root RelativeLayout, and slots 1 to 3 are the views whose ids
 * sViewsWithIds maps to them. The private constructor passes those slots to the parent in the
 * order close, progress bar, web view, so the slot numbers in the static block must agree with the
 * indexes and casts there. The layout declares no variables or observable fields, so the flag
 * methods only record and clear one pending-rebind bit.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendetor.auth.R;

public class AcActivityAccountBindingImpl
  extends AcActivityAccountBinding
{
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	@NonNull
	private final RelativeLayout mboundView0;
	/**
	 * Holds bit 1 while a rebind is pending and 0 once executeBindings has run. It is only read or
	 * written under the instance lock.
	 */
	private long mDirtyFlags;
	
	public AcActivityAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root)
	{
		// The array size of 4 covers the root plus the three id-mapped views in slots 1 to 3.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}
	
	private AcActivityAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
	{
		super(bindingComponent, root, 0, (ImageView) bindings[2], (ProgressBar) bindings[3], (WebView) bindings[1]);
		this.mDirtyFlags = -1L;
		this.mboundView0 = ((RelativeLayout) bindings[0]);
		this.mboundView0.setTag(null);
		// Stores this binding on root so that later bind calls on the same view can find it.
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
		// With no variables in the layout, every id is reported as accepted and nothing is stored.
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
			// The flags are cleared while the lock is held, so an invalidateAll that arrives after
			// this point schedules another pass. No view depends on the captured value.
			this.mDirtyFlags = 0L;
		}
	}
	
	static {
		sViewsWithIds = new SparseIntArray();
		// Maps view ids to their slots in the bindings array
		sViewsWithIds.put(R.id.webView, 1);
		sViewsWithIds.put(R.id.close, 2);
		sViewsWithIds.put(R.id.progressBar, 3);
	}
}
