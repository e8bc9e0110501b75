/*
 * Spinner adapter that shows each NavDrawerItem as a name with an optional image. The closed
 * spinner and its drop-down list use the same row layout, since getView and getDropDownView both
 * hand off to getCustomView.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.util.List;

public class IndividualTabSpinner extends ArrayAdapter<NavDrawerItem> {

    private Context context1;
    private List<NavDrawerItem> tabs = null;
    LayoutInflater inflater;
    public Resources res;

    // constructor
    public IndividualTabSpinner(Context context, List<NavDrawerItem> tab) {
        super(context, R.layout.image_simple_list_row, tab);

        this.context1 = context;
        this.tabs = tab;
        // Stored once so each row can be inflated without looking up the service again.
        inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    // Dynamically changing spinner with images
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem navDrawerItem = getItem(position);
        // Inflates a new row on every call instead of reusing convertView, so no earlier item's
        // image can carry over. The false argument leaves attaching the row to the spinner.
        View customSpinnerItem = inflater.inflate(R.layout.image_simple_list_row, parent, false);
        TextView name = (TextView) customSpinnerItem.findViewById(R.id.tvName);
        ImageView customImage = (ImageView) customSpinnerItem.findViewById(R.id.imagePhoto);

        name.setText(navDrawerItem.itemName.toString());

        // With no photo the layout's own image stays, because the row is freshly inflated.
        if (navDrawerItem.photo != null) {
            customImage.setImageBitmap(navDrawerItem.photo);
        }

        return customSpinnerItem;
    }
}
