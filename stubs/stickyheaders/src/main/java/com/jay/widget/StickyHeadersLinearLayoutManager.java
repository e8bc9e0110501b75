/*
 * Stand-in for the sticky-headers library (com.jay.widget), which is not served to this build.
 * Written from the app's callers, with only what they use: a vertical LinearLayoutManager that
 * keeps the header of the section at the top pinned there, drawn over the list; the next header
 * pushes it up as it arrives.
 */
package com.jay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders> extends LinearLayoutManager {

    private final StickyHeaderDecoration decoration = new StickyHeaderDecoration();

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Removed first so a re-attach never draws the header twice.
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(decoration);
    }

    /**
     * Draws the pinned header over the rows: its own view holder, bound to the header position of
     * the first visible row, so the list's own header rows are left alone.
     */
    private class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        private RecyclerView.ViewHolder holder;

        @Override
        @SuppressWarnings("unchecked")
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (!(adapter instanceof StickyHeaders) || getChildCount() == 0)
                return;
            StickyHeaders headers = (StickyHeaders) adapter;

            int first = findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION || first >= adapter.getItemCount())
                return;

            // The section's header is the nearest header at or above the first visible row.
            int headerPosition = first;
            while (headerPosition >= 0 && !headers.isStickyHeader(headerPosition))
                headerPosition--;
            if (headerPosition < 0)
                return;

            // A header still fully in its place needs no copy.
            View firstView = findViewByPosition(first);
            if (headerPosition == first && firstView != null && firstView.getTop() >= parent.getPaddingTop())
                return;

            int viewType = adapter.getItemViewType(headerPosition);
            if (holder == null || holder.getItemViewType() != viewType)
                holder = adapter.createViewHolder(parent, viewType);
            adapter.bindViewHolder(holder, headerPosition);
            View header = holder.itemView;

            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = (lp != null && lp.height >= 0)
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            // The next section's header pushes the pinned one up as it reaches it.
            int top = parent.getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (position > headerPosition && position < adapter.getItemCount() && headers.isStickyHeader(position)) {
                    top = Math.min(top, child.getTop() - header.getMeasuredHeight());
                    break;
                }
            }

            c.save();
            c.translate(parent.getPaddingLeft(), top);
            header.draw(c);
            c.restore();
        }
    }
}
