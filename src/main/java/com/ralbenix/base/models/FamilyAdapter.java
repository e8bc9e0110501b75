/*
 * Fills list rows for Family items with the family photo, or a shared placeholder when there is
 * none, plus its name and status. Both text fields are highlighted in the primary color when
 * selected is 1. getView inflates the layout into a LinearLayout on first use and reuses recycled
 * rows otherwise. Because rows are reused, every field is reset on each call before the item's own
 * values are applied.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.util.List;

public class FamilyAdapter extends ArrayAdapter<Family> {

    /**
     * Rewritten by each getView call; it holds only the item for the row being bound.
     */
    Family family;
    int resource;
    Context myContext;

    Bitmap emptyPhoto;

    public FamilyAdapter(Context _context, int _resource, List<Family> items) {
        super(_context, _resource, items);
        this.resource = _resource;
        this.myContext = _context;
        // The context must be a RalbenixActivity, or the cast throws ClassCastException. Its
        // defaultIndividualImage is the placeholder photo.
        emptyPhoto = ((RalbenixActivity) _context).defaultIndividualImage;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout newView;
        family = getItem(position);

        if (convertView == null) {
            newView = new LinearLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, newView, true);

        } else {
            newView = (LinearLayout) convertView;
        }

        //get the photo and the two text fields
        ImageView imagePhoto = (ImageView) newView.findViewById(R.id.imagePhoto);
        TextView tvName = (TextView) newView.findViewById(R.id.tvName);
        TextView tvDetail = (TextView) newView.findViewById(R.id.tvDetail);

        // The placeholder is set first, so a recycled row never keeps the previous family's photo
        // when this family has none.
        imagePhoto.setImageBitmap(emptyPhoto);
        if (family.photo != null){
            imagePhoto.setImageBitmap(family.photo);
        }

        tvName.setText(family.name);
        tvDetail.setText(family.familyStatus);
        // The backgrounds are cleared before the selection check so that a reused row that was
        // highlighted goes back to transparent.
        tvName.setBackgroundColor(Color.TRANSPARENT);
        tvDetail.setBackgroundColor(Color.TRANSPARENT);

        if(family.selected == 1){

            //highlight the selected row
            int accentColor = ContextCompat.getColor(myContext, R.color.primary);
            tvName.setBackgroundColor(accentColor);
            tvDetail.setBackgroundColor(accentColor);
        }

        return newView;
    }

    /**
     * Returning true for every position keeps each row clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        // Allow to trigger row click
        return true;
    }
}
