/*
 * Binds IndividualGroups items into a list with sticky section headers. Each row shows the group
 * name, and each header shows the group type. HeadersListAdapter supplies the base list behavior,
 * while this class supplies the row text through setView and the header text and ID for each
 * position.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbenix.base.R;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class PersonalGroupAdapter extends HeadersListAdapter<IndividualGroups> implements StickyListHeadersAdapter, SectionIndexer
{
    /**
     * Scratch reference that each method reassigns to the item at the requested position, so it
     * carries no state between calls.
     */
    IndividualGroups personalGroup;

    public PersonalGroupAdapter(Context _context, int resource, List<IndividualGroups> items)
    {
        super(_context, resource, items);
    }

    /**
     *  Returns the section name of the item, which is its group type
     */
    @Override
    public String getName(IndividualGroups person)
    {
        return person.groupType;
    }

    /**
     * Sets only the tvName text, so the row view passed in must contain that view.
     */
    @Override
    public void setView(View convertView, int position) 
    {
        personalGroup = getItem(position);
        final TextView line1 = (TextView) convertView.findViewById(R.id.tvName);
        line1.setText(personalGroup.groupName);
    }

    /**
     * Concatenating with an empty string turns a null group type into the text "null" instead of
     * returning null.
     */
    public String getHeaderText(int position) 
    {
        personalGroup = getItem(position);
        return ""+personalGroup.groupType;
    }

    public long getHeaderId(int position) 
    {
        // headers are grouped by the group ID
        personalGroup = getItem(position);
        return personalGroup.groupID;
    }

}
