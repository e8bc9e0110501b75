package com.ralbenix.base.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list the screens use: the served library's sticky-header list view, under the name the
 * layouts and callers use. Its adapters implement this package's StickyListHeadersAdapter.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The library does not pass enabled on to the list it wraps, so a disabled view would still
	 * take row taps; callers disable it while loading.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// null only while the library's own constructor is still running.
		if (getWrappedList() != null)
			getWrappedList().setEnabled(enabled);
	}
}
