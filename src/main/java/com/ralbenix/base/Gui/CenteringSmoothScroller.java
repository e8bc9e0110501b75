package com.ralbenix.base.Gui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that stops with the target row in the middle of the list rather than at an
 * edge. Set the target position, then hand it to the layout manager's startSmoothScroll.
 */
public class CenteringSmoothScroller extends LinearSmoothScroller {

    public CenteringSmoothScroller(Context context) {
        super(context);
    }

    /**
     * The distance that moves the view's centre onto the box's centre; the snap preference is
     * ignored.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
