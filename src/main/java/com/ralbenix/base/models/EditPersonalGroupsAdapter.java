/*
 * Shows IndividualGroups in a sticky-header list built on HeadersListAdapter, with the group name
 * on each row and a check mark only for groups whose selected flag is 1. The base class inflates
 * rows and calls setView, while getName feeds groupType to the base constructor's section index.
 * getHeaderText labels each header with groupType, and getHeaderId groups rows by groupID. The
 * group field is overwritten by each of those calls and holds only the item looked up last.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualIndividualsFragment;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class EditPersonalGroupsAdapter extends HeadersListAdapter<IndividualGroups>
        implements StickyListHeadersAdapter, SectionIndexer {

    IndividualGroups group;
    public boolean multiSelect = true;
    public ImageView Image_CheckMark;

    private Bitmap checkedIcon;

    public IndividualIndividualsFragment.ShareAction shareAction;

    public EditPersonalGroupsAdapter(Context _context, int _resource, List<IndividualGroups> items) {
        super(_context, _resource, items);
        // The check-mark bitmap is decoded once here and shared by every row.
        checkedIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.greencheck);
    }

    public String getName(IndividualGroups individualGroup){
        return individualGroup.groupType;
    }

    public void setView(View newView, int position) {
        group = getItem(position);

        //get the name field
        TextView tvGroupName = (TextView) newView.findViewById(R.id.tvName);

        //color the group name...
        tvGroupName.setText(group.groupName);
        tvGroupName.setBackgroundColor(Color.TRANSPARENT);

        //get the select view
        Image_CheckMark = (ImageView) newView.findViewById(R.id.imagePhoto);
        Image_CheckMark.setImageBitmap(checkedIcon);

        // Both branches reset a recycled row: selected rows show the check mark, and any other
        // value hides it while keeping its space (INVISIBLE, not GONE).
        if (group.selected == 1){
            Image_CheckMark.setImageBitmap(checkedIcon);
            Image_CheckMark.setVisibility(View.VISIBLE);
        }else{
            Image_CheckMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getHeaderText(int position) {
        group = getItem(position);
        return "" + group.groupType;

    }

    @Override
    public long getHeaderId(int position) {
        group = getItem(position);
        // The header ID is groupID widened to long, so rows with the same groupID share one sticky
        // header.
        return (long) group.groupID;
    }

}
