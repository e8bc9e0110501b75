/*
 * Stand-in for the sticky-headers library (com.jay.widget), which is not served to this build.
 * Written from the app's callers, with only what they use: an adapter marks which positions are
 * headers, and StickyHeadersLinearLayoutManager pins the current one at the top.
 */
package com.jay.widget;

/**
 * Implemented by a RecyclerView adapter whose header rows should stick to the top of the list.
 */
public interface StickyHeaders {

    /**
     * True when the item at this adapter position is a section header.
     */
    boolean isStickyHeader(int position);
}
