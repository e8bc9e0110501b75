/*
 * Adapts a list of CICOSet items for a sticky-header list, showing each set's description and
 * grouping rows under the upper-cased first letter of that description. The header text and the
 * header id both come from the same first character, so rows with the same initial share one
 * header.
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

public class CICOSetAdapter extends HeadersListAdapter<CICOSet> implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Scratch reference that every setView and header call overwrites; it carries no state from
     * one call to the next.
     */
    CICOSet currentItem;

    public CICOSetAdapter(Context context, int layoutResource, List<CICOSet> objects) {
        super(context, layoutResource, objects);
    }

    @Override
    public String getName(CICOSet cicoSet) {
        return cicoSet.description;
    }

    @Override
    public void setView(View view, int position) {

        currentItem = getItem(position);
        // set the text view as the set's description, highlighted when selected
        TextView groupName = (TextView)view.findViewById(R.id.tvGroupName);
        groupName.setText(currentItem.description);
        // Cleared first, so a view that was highlighted for a selected set loses that colour when
        // it shows an unselected one.
        groupName.setBackgroundColor(Color.TRANSPARENT);

        if (currentItem.selected)
            groupName.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary));
    }

    @Override
    public String getHeaderText(int position) {
        currentItem = getItem(position);
        // Assumes a non-empty description, since substring(0, 1) throws on an empty string.
        return currentItem.description.substring(0, 1).toUpperCase() + "";
    }

    @Override
    public long getHeaderId(int position) {
        currentItem = getItem(position);
        // The id is the character code of the upper-cased first character, e.g. "youth" gives 89.
        return currentItem.description.substring(0, 1).toUpperCase().charAt(0);
    }

}
