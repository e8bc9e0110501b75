package com.ralbenix.base.Gui;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" crash: when the
 * adapter's notifications and its data disagree for a moment, the layout pass throws
 * IndexOutOfBoundsException. It is logged instead, and the next layout pass picks up the data.
 */
public class DebuggedLinearLayoutManager extends LinearLayoutManager {

    public DebuggedLinearLayoutManager(Context context) {
        super(context);
    }

    public DebuggedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("receipts", "RecyclerView inconsistency during layout", e);
        }
    }
}
