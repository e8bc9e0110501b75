/*
 * Shows Groups in a sticky-header list built on HeadersListAdapter. setView puts each group's name
 * on its row and highlights it in the primary color when selected is 1. Sections come from the
 * first letter of groupType, supplied through getName. Headers are grouped by groupID and labelled
 * with groupType.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class GroupsAdapter extends HeadersListAdapter<Groups> implements StickyListHeadersAdapter,
        SectionIndexer {
    Groups g;

    public GroupsAdapter(Context _context, int _resource, List<Groups> items) {
        super(_context, _resource, items);
    }

    public String getName(Groups group){
        return group.groupType;
    }

    public void setView(View newView, int position) {
        g = getItem(position);

        //get the name field
        TextView tvGroupName = (TextView) newView.findViewById(R.id.tvGroupName);

        //color the group name...
        tvGroupName.setText(g.groupName);
        // Clearing to transparent first means a recycled row that was highlighted loses the color
        // when its new group is not selected.
        tvGroupName.setBackgroundColor(Color.TRANSPARENT);

        if (g.selected == 1) {
            //fetch the highlight color
            int accentColor = ContextCompat.getColor(myContext, R.color.primary);
            tvGroupName.setBackgroundColor(accentColor);
        }
    }

    @Override
    public String getHeaderText(int position) {
        g = getItem(position);
        return "" + g.groupType;
    }

    @Override
    public long getHeaderId(int position) {
        g = getItem(position);
        return (long) g.groupID;
    }
}
