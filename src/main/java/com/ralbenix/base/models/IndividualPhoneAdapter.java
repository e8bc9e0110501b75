/*
 * Binds IndividualPhone items into sticky-header list rows grouped by the first character of each
 * name. HeadersListAdapter supplies getItem and myContext and calls setView for each row. The two
 * header methods use the same first character, so each initial forms one section. An item's
 * selected flag drives both the row highlight and the icon.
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

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualIndividualsFragment;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class IndividualPhoneAdapter
        extends HeadersListAdapter<IndividualPhone>
        implements StickyListHeadersAdapter, SectionIndexer {

    IndividualPhone indvPhone;
    private Bitmap checkedIcon;
    private Bitmap warningIcon;
    public IndividualIndividualsFragment.ShareAction shareAction;
    public boolean multiSelect = true;
    public ImageView Image_CheckMark;

    public IndividualPhoneAdapter(Context context, int resource, List<IndividualPhone> indvPhones) {
        super(context, resource,indvPhones);
        checkedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.greencheck);
        warningIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.redmark);
    }

    @Override
    public String getName(IndividualPhone item) {
        return item.getName();
    }

    @Override
    public void setView(View convertView, int position) {
        indvPhone = getItem(position);
        TextView name = (TextView)convertView.findViewById(R.id.tvName);
        TextView detail = (TextView)convertView.findViewById(R.id.tvDetail);
        TextView tvBackground = (TextView) convertView.findViewById(R.id.tvBackground);

        name.setText(indvPhone.getName());
        // Cleared before the selected check because recycled rows would otherwise keep an old
        // highlight.
        tvBackground.setBackgroundColor(Color.TRANSPARENT);

        if (indvPhone.selected)
            tvBackground.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary));

        Image_CheckMark = (ImageView) convertView.findViewById(R.id.imagePhoto);
        Image_CheckMark.setImageBitmap(checkedIcon);

        // Made visible on every bind so that a row hidden for an earlier item shows again.
        Image_CheckMark.setVisibility(View.VISIBLE);
        detail.setVisibility(View.VISIBLE);

        // A row with no number keeps the visible warning icon and reads "No Phone".
        if (!indvPhone.hasPhone()) {
            Image_CheckMark.setImageBitmap(warningIcon);
            detail.setText("No Phone");
        } else {
            if (indvPhone.selected) {
                Image_CheckMark.setImageBitmap(checkedIcon);
            } else {
                Image_CheckMark.setVisibility(View.INVISIBLE);
            }
            // Shows the number as stored, not the digits-only form, then two spaces and the type
            // when present, e.g. "555-1234  Mobile".
            if (indvPhone.attributes.type!=null)
                detail.setText(indvPhone.attributes.contactPhone + "  " + indvPhone.attributes.type);
            else
                detail.setText(indvPhone.attributes.contactPhone);
        }
    }

    @Override
    public String getHeaderText(int position) {
        indvPhone = getItem(position);
        // Header text is the first character of the formatted name, so the name must not be empty.
        return ""+indvPhone.getName().subSequence(0,1).charAt(0);
    }

    @Override
    public long getHeaderId(int position) {
        indvPhone = getItem(position);
        // Using the character code as the id, e.g. 'S' is 83, gives every row with that initial
        // one shared header.
        return indvPhone.getName().subSequence(0, 1).charAt(0);
    }

}
