/*
 * Adapts COValidPersonnel items for a sticky-header list, showing each name and grouping rows by
 * the upper-cased first letter of the name, with no selection highlight.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbenix.base.R;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class COOtherAdapter extends HeadersListAdapter<COValidPersonnel> implements StickyListHeadersAdapter, SectionIndexer {
    /**
     * Scratch reference reassigned on every call; nothing reads it across calls.
     */
    COValidPersonnel currentItem;

    public COOtherAdapter(Context context, int layoutResource, List<COValidPersonnel> objects) {
        super(context, layoutResource, objects);
    }

    @Override
    public String getName(COValidPersonnel coValidPersonnel) {
        return coValidPersonnel.name;
    }

    @Override
    public void setView(View view, int position) {
        currentItem = getItem(position);
        // set the text view as the individual's name
        TextView groupName = (TextView)view.findViewById(R.id.tvGroupName);
        groupName.setText(currentItem.name);
    }

    @Override
    public String getHeaderText(int position) {
        currentItem = getItem(position);
        // Requires a non-empty name, because substring(0, 1) throws on an empty string; the same
        // letter also feeds getHeaderId, so header text and header id stay in step.
        return currentItem.name.substring(0, 1).toUpperCase() + "";
    }

    @Override
    public long getHeaderId(int position) {
        currentItem = getItem(position);
        // The id is the upper-cased character code, e.g. "mary" gives 77.
        return currentItem.name.substring(0, 1).toUpperCase().charAt(0);
    }
}
