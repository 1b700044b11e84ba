/*
 * Extends ScrollView so that each scroll offset change, after the superclass has handled it, is
 * passed on to every registered listener in the order they were added. Every constructor runs
 * init, so the list exists before any add, remove or scroll call.
 */
package com.eltefen.codebhak.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;

public class ObservableScrollView extends ScrollView {
	private ArrayList mOnScrollChangedListeners;

	public ObservableScrollView(Context context) {
		super(context);
		init();
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mOnScrollChangedListeners = new ArrayList(2);
	}

	public void addOnScrollChangedListener(OnScrollChangedListener listener) {
		// Duplicates are kept, so adding the same listener twice makes it run twice per change.
		mOnScrollChangedListeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		Iterator iterator;
		OnScrollChangedListener listener;
		// The body fetches the next listener and the update clause then calls it with this view
		// and the new and old offsets.
		for (iterator = mOnScrollChangedListeners.iterator(); iterator.hasNext(); listener
				.onScrollChanged(this, l, t, oldl, oldt))
			listener = (OnScrollChangedListener) iterator.next();

	}

	public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
		// ArrayList.remove drops only the first matching entry, so a listener added twice stays
		// registered once.
		mOnScrollChangedListeners.remove(listener);
	}
}
