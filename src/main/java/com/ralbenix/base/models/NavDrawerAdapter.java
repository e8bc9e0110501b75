/*
 * Drawer list adapter that shows each NavDrawerItem as a name with a photo, falling back to a
 * default image. A row reuses convertView when one is given; otherwise a LinearLayout is created
 * and the row layout is inflated into it. Selected rows and the "Back" and "Group Select" entries
 * get highlight colours.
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

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

    NavDrawerItem navItem;
    String response;
    Context myContext;
    int resource;
    Bitmap emptyPhoto;

    public NavDrawerAdapter(Context context, int res, List<NavDrawerItem> navDrawerItems) {
        super(context, res,navDrawerItems);
        this.resource = res;
        this.myContext = context;
        // context must be a RalbenixActivity, or this cast throws. The default image is read once, at
        // construction.
        emptyPhoto = ((RalbenixActivity)context).defaultIndividualImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout itemView;
        ImageView image;
        TextView name;

        navItem = this.getItem(position);

        //if we weren't given a view, inflate one
        if (convertView == null) {
            itemView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater)getContext().getSystemService(inflater);
            // Attaching to the new LinearLayout makes the row its child, so any convertView handed
            // back later is that LinearLayout and the cast below holds.
            li.inflate(resource, itemView, true);
        } else {
            itemView = (LinearLayout) convertView;
        }

        image = (ImageView) itemView.findViewById(R.id.imagePhoto);
        name = (TextView) itemView.findViewById(R.id.tvName);

        // The default image is set first so a recycled row never keeps an earlier item's photo.
        image.setImageBitmap(emptyPhoto);
        if (navItem.photo != null)
            image.setImageBitmap(navItem.photo);
        name.setText(navItem.itemName);
        // Each colour is reset before its check because views are recycled.
        name.setBackgroundColor(Color.TRANSPARENT);
        // Only the value 1 counts as selected.
        if (navItem.selected == 1) {
            name.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary));
        }
        itemView.setBackgroundColor(Color.TRANSPARENT);
        // Rows are matched by exact label text, so changing these labels changes which rows get
        // the dark colour.
        if (navItem.itemName.equals("Back") || navItem.itemName.equals("Group Select"))
            itemView.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary_dark));

        return itemView;
    }

}
