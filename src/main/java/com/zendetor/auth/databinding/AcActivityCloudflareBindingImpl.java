/*
 * Concrete binding for ac_activity_cloudflare. mapBindings fills a five-slot array from the view
 * tree: slot 0 is the root RelativeLayout and slots 1 to 4 come from the id map in the static
 * block. The private constructor reorders those slots to match the parent's parameter order. The
 * layout has no variables, so the dirty flag tracks only whether a rebind is pending, and
 * executeBindings just clears it.
 */
package com.zendetor.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zendetor.auth.R;

public class AcActivityCloudflareBindingImpl
  extends AcActivityCloudflareBinding
{
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	@NonNull
	private final RelativeLayout mboundView0;
	/**
	 * Is 1 while a rebind is pending and 0 after executeBindings. It is accessed only under the
	 * instance lock.
	 */
	private long mDirtyFlags;
	
	public AcActivityCloudflareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root)
	{
		// A size of 5 covers the root plus the four id-mapped views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}
	
	private AcActivityCloudflareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
	{
		// The parent's parameter order differs from the slot order. For example, progressBar takes
		// slot 4 and webView takes slot 3, so changing either side means updating both this line
		// and the static block.
		super(bindingComponent, root, 0, (FrameLayout) bindings[1], (LottieAnimationView) bindings[2], (ProgressBar) bindings[4], (WebView) bindings[3]);
		this.mDirtyFlags = -1L;
		this.mboundView0 = ((RelativeLayout) bindings[0]);
		this.mboundView0.setTag(null);
		// Stores this binding on root so bind can find it later.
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
		// No variables exist, so any id is reported as set without being stored.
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
			// Resets the flag under the lock, so an invalidate that arrives afterward triggers a
			// new pass.
			this.mDirtyFlags = 0L;
		}
	}
	
	static {
		sViewsWithIds = new SparseIntArray();
		// Maps view ids to their slots in the bindings array
		sViewsWithIds.put(R.id.flContent, 1);
		sViewsWithIds.put(R.id.lottieLoading, 2);
		sViewsWithIds.put(R.id.webView, 3);
		sViewsWithIds.put(R.id.progressBar, 4);
	}
}
