package com.ralbenix.base.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface. If you want to use StickyListHeaders your adapter should
 * implement this interface.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {

	/**
	 * Builds the header view for the item at position; convertView may be a recycled view to
	 * reuse.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	public long getHeaderId(int position);

}
