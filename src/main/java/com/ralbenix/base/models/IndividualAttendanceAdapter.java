/*
 * Binds Individual items to an attendance list built on HeadersListAdapter, with sections and
 * sticky headers taken from the first character of each name. setView hides the info button and
 * shows the name and family status. It then picks one of three icons decoded in the constructor:
 * the visitor icon when isVisitor is set, the enrolled icon when inGroup is set, and the empty
 * icon otherwise.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbenix.base.R;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class IndividualAttendanceAdapter extends HeadersListAdapter<Individual>
        implements StickyListHeadersAdapter, SectionIndexer {

    public IndividualAttendanceAdapter(Context _context, int _resource, List<Individual> items) {
        super(_context, _resource, items);
        // The icons are assigned after super returns; the base constructor only calls getName,
        // which does not use them.
        enrolledIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.enrolledicon);
        visitorIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.visitoricon);
        emptyIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.emptyicon);
    }


    Individual i;

    Bitmap enrolledIcon;
    Bitmap visitorIcon;
    Bitmap emptyIcon;

    public String getName(Individual individual){
        return individual.name;
    }

    public void setView(View newView, int position) {
        i = getItem(position);

        TextView tvName = (TextView) newView.findViewById(R.id.tvName);
        TextView tvDetail = (TextView) newView.findViewById(R.id.tvDetail);
        Button btnInfo = (Button) newView.findViewById(R.id.bInfo);
        ImageView imagePhoto = (ImageView) newView.findViewById(R.id.imagePhoto);

        btnInfo.setVisibility(View.INVISIBLE);

        tvName.setText(i.name);
        tvDetail.setText(i.familyStatus);

        // isVisitor is checked first, so a visitor who is also inGroup gets the visitor icon. Once
        // the first two tests fail, isVisitor is false, so the last condition is always true and
        // acts as a plain else.
        if (i.isVisitor) {
            btnInfo.setVisibility(View.INVISIBLE);
            imagePhoto.setImageBitmap(visitorIcon);
        }
        else if (i.inGroup) {
            imagePhoto.setImageBitmap(enrolledIcon);
        }
        else if (!i.isVisitor || !i.inGroup) {
            imagePhoto.setImageBitmap(emptyIcon);
        }
    }

    @Override
    public String getHeaderText(int position) {
        i = getItem(position);
        return "" + i.name.subSequence(0, 1).charAt(0);

    }

    @Override
    public long getHeaderId(int position) {
        i = getItem(position);
        // The header ID is the code of the name's first character: "Bea" gives 66, matching the
        // header text "B".
        return (long) i.name.subSequence(0, 1).charAt(0);
    }
}
