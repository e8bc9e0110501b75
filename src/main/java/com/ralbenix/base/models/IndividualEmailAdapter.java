/*
 * Binds IndividualEmail items into rows of a sticky-header list, grouped under the first character
 * of each name. The base HeadersListAdapter supplies getItem and myContext and calls setView to
 * fill each row. getHeaderText and getHeaderId both use that first character, so rows with the
 * same initial share one header. Callers set multiSelect and shareAction before rows are drawn:
 * multiSelect decides whether the icon and detail line show at all, and each item's selected flag
 * drives the highlight and the icon.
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

public class IndividualEmailAdapter
        extends HeadersListAdapter<IndividualEmail>
        implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Points at the icon view of the row bound most recently; every setView call overwrites it.
     */
    public ImageView Image_CheckMark;
    /**
     * Scratch reference to the item last read by setView or a header method; each call replaces
     * it.
     */
    IndividualEmail indvEmail;
    public IndividualIndividualsFragment.ShareAction shareAction;
    /**
     * Both icons are decoded once in the constructor and reused for every row.
     */
    private Bitmap checkedIcon;
    private Bitmap warningIcon;

    public boolean multiSelect = true;

    public IndividualEmailAdapter(Context context, int resource,
                                  List<IndividualEmail> indvEmails) {
        super(context, resource, indvEmails);
        checkedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.greencheck);
        warningIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.redmark);
    }

    @Override
    public String getName(IndividualEmail item) {
        return item.getName();
    }

    @Override
    public void setView(View view, int position) {
        indvEmail = getItem(position);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvDetail= (TextView) view.findViewById(R.id.tvDetail);
        TextView tvBackground = (TextView) view.findViewById(R.id.tvBackground);

        tvName.setText(indvEmail.getName());

        // Reset first because row views are recycled; without it an earlier selected item's
        // highlight would stay on an unselected one.
        tvBackground.setBackgroundColor(Color.TRANSPARENT);
        if (indvEmail.selected)
            tvBackground.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary));

        Image_CheckMark = (ImageView) view.findViewById(R.id.imagePhoto);
        // Start from the checked icon so a recycled row never keeps the warning icon of a previous
        // item.
        Image_CheckMark.setImageBitmap(checkedIcon);

        // With multiSelect off the icon is hidden and the detail cleared, whatever the item holds.
        if (multiSelect) {
            Image_CheckMark.setVisibility(View.VISIBLE);
            tvDetail.setVisibility(View.VISIBLE);
            System.out.println("Share Action: " + shareAction);
            // A row without email keeps the icon visible as a warning and reads "No Email",
            // selected or not.
            if (!indvEmail.hasEmail()) {
                Image_CheckMark.setImageBitmap(warningIcon);
                tvDetail.setText("No Email");
            } else if (shareAction != IndividualIndividualsFragment.ShareAction.EMAIL_SELECTED || indvEmail.hasEmail() ) {
                // Unselected rows hide the icon with INVISIBLE, which keeps its space in the
                // layout.
                if (indvEmail.selected) {
                    Image_CheckMark.setImageBitmap(checkedIcon);
                } else {
                    Image_CheckMark.setVisibility(View.INVISIBLE);
                }
            }
            // Any row with an email shows the address, selected or not.
            if (indvEmail.hasEmail()) {
                tvDetail.setText(indvEmail.attributes.contactEmail);
            }
        } else {
            Image_CheckMark.setVisibility(View.INVISIBLE);
            tvDetail.setText("");
        }

    }

    @Override
    public String getHeaderText(int position) {
        indvEmail = getItem(position);
        // Needs a non-empty name; e.g. "Smith, Ann" gives the header "S".
        return ""+indvEmail.getName().subSequence(0,1).charAt(0);
    }

    @Override
    public long getHeaderId(int position) {
        indvEmail = getItem(position);
        // The character code is the id, e.g. 'S' gives 83, so equal initials share one header
        // while 's' and 'S' do not.
        return indvEmail.getName().subSequence(0, 1).charAt(0);
    }
}
