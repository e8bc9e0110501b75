/*
 * Binds Individual items to a sticky-header list built on HeadersListAdapter, indexed and headed
 * by the first character of each name. setView fills in the name and highlights the background
 * when selected is 1. When multiSelect is on, it also shows a check mark or warning icon and a
 * detail line chosen by shareAction. When multiSelect is off, the check mark is hidden and the
 * detail line is removed from the layout.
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

public class IndividualAdapter extends HeadersListAdapter<Individual> implements StickyListHeadersAdapter,
        SectionIndexer {

    /**
     * Overwritten by setView, getHeaderText and getHeaderId, so it holds only the item looked up
     * last.
     */
    Individual indv;
    public boolean multiSelect = false;
    /**
     * Reassigned to the current row's image view on each setView, so it refers only to the row
     * bound most recently.
     */
    public ImageView Image_CheckMark;

    private Bitmap checkedIcon;
    private Bitmap warningIcon;

    public IndividualIndividualsFragment.ShareAction shareAction;

    public IndividualAdapter(Context _context, int _resource, List<Individual> items) {
        super(_context, _resource, items);
        // Both icons are decoded once per adapter and shared by every row.
        checkedIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.greencheck);
        warningIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.redmark);
    }

    public String getName(Individual individual){
        return individual.name;
    }

    @Override
    public void setView(View newView, int position) {
        indv = getItem(position);

        //get the text fields
        TextView tvName = (TextView) newView.findViewById(R.id.tvName);
        TextView tvDetail = (TextView) newView.findViewById(R.id.tvDetail);
        TextView tvBackground = (TextView) newView.findViewById(R.id.tvBackground);

        //fill in the name and reset the background
        tvName.setText(indv.name);
        // The background is reset first so that a recycled, highlighted row does not carry its
        // color over.
        tvBackground.setBackgroundColor(Color.TRANSPARENT);

        if (indv.selected == 1) {
            //fetch the highlight color
            int accentColor = ContextCompat.getColor(myContext, R.color.primary);
            tvBackground.setBackgroundColor(accentColor);
        }

        //get the select view
        Image_CheckMark = (ImageView) newView.findViewById(R.id.imagePhoto);
        // The check-mark bitmap is restored before the branches because a recycled row may still
        // show the warning icon.
        Image_CheckMark.setImageBitmap(checkedIcon);

        if (multiSelect) {

            Image_CheckMark.setVisibility(View.VISIBLE);

            tvDetail.setVisibility(View.VISIBLE);

            // Under SEND_EMAIL, a row without emails shows the warning icon and "No Email"
            // whatever its selected value.
            if( shareAction == IndividualIndividualsFragment.ShareAction.SEND_EMAIL
                    && ( indv.contactEmails == null ||
                         indv.contactEmails.length == 0
                         )
                    ){
                Image_CheckMark.setImageBitmap(warningIcon);
                tvDetail.setText("No Email");
            }
            else if( shareAction == IndividualIndividualsFragment.ShareAction.EMAIL_SELECTED
                        && ( indv.contactEmails == null ||
                             indv.contactEmails.length == 0
                             )
                    ){
                // Under EMAIL_SELECTED, a row without emails keeps the visible check mark and gets
                // an empty detail line.
                tvDetail.setText("");
            }else{

                // Reached unless the row has no emails under SEND_EMAIL or EMAIL_SELECTED. It
                // shows contactEmails[0] for SEND_EMAIL and contactPhones[0], or nothing for a row
                // with no phones, for any other action.
                if (indv.selected == 1) {

                    Image_CheckMark.setImageBitmap(checkedIcon);

                    tvDetail.setText(
                            (shareAction == IndividualIndividualsFragment.ShareAction.SEND_EMAIL)?
                                    indv.contactEmails[0]
                                    :
                                    (indv.hasPhone() ? indv.contactPhones[0] : "")
                            );

                } else if (indv.selected == 0) {
                    //clear the select image icon
                    Image_CheckMark.setVisibility(View.INVISIBLE);
                    tvDetail.setText(
                            (shareAction == IndividualIndividualsFragment.ShareAction.SEND_EMAIL)?
                                    indv.contactEmails[0]
                                    :
                                    (indv.hasPhone() ? indv.contactPhones[0] : "")
                    );
                }
            }
        } else {
            // With multiSelect off, the detail view is GONE and takes no space, while the check
            // mark is only INVISIBLE and keeps its slot. The multiSelect branch makes both visible
            // again.
            Image_CheckMark.setVisibility(View.INVISIBLE);
            tvDetail.setText("");
            tvDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public String getHeaderText(int position) {
        indv = getItem(position);
        // The header text is the name's first character as it stands, not uppercased, unlike the
        // getIndex section key. An empty or null name throws here.
        return "" + indv.name.subSequence(0, 1).charAt(0);

    }

    @Override
    public long getHeaderId(int position) {
        indv = getItem(position);
        // The header ID is that character's code, so 'A' gives 65 and 'a' gives 97, and the two
        // fall under different headers.
        return indv.name.subSequence(0, 1).charAt(0);
    }
}
