/*
 * Feeds a list of NavDrawerItem entries into a RecyclerView as rows that each show an icon and a
 * name, and forwards taps to the host activity. The constructor takes a fallback image and the
 * click callback from the context. onCreateViewHolder inflates drawer_listview_item, and
 * onBindViewHolder fills a row from the item at that index. getItemCount reads the same list
 * object the caller passed in, so later changes to that list show only once the adapter is
 * notified.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbenix.base.R;
import com.ralbenix.surancore.activities.RalbenixActivity;

import java.util.List;

/**
 * This class is an adapter that transforms a NavDrawerItem into an design that the RecyclerView
 * can understand and use
 *
 */
public class TabsRecyclerViewAdapter extends RecyclerView.Adapter<TabsRecyclerViewAdapter.ViewHolder> 
{
    private Context context;
    private List<NavDrawerItem> drawerItems;
    private Bitmap emptyPhoto;
    /**
     * Receives the row position on each tap. It is public, so it can be replaced after
     * construction.
     */
    public OnTabClick mOnTabClick;

    /**
     * The context must be a RalbenixActivity that also implements OnTabClick, or the casts throw
     * ClassCastException.
     */
    public TabsRecyclerViewAdapter(Context context, List<NavDrawerItem> drawerItems)
    {
        this.context = context;
        this.drawerItems = drawerItems;
        emptyPhoto = ((RalbenixActivity) context).defaultIndividualImage;
        mOnTabClick = (OnTabClick) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_listview_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i)
    {
        // The fallback image is set first because holders are reused. Without it, a row whose item
        // has no photo would keep the previous row's picture.
        viewHolder.imageView.setImageBitmap(emptyPhoto);
        Bitmap img = drawerItems.get(i).photo;
        if (img != null)
            viewHolder.imageView.setImageBitmap(img);
        viewHolder.textView.setText(drawerItems.get(i).itemName);

        // Define click listener for the ViewHolder's View.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reports the position captured at bind time, not the holder's current adapter
                // position.
                mOnTabClick.onTabClicked(i);
            }
        });
    }

    @Override
    public int getItemCount() 
    {
        return drawerItems.size();
    }

    /**
     * Keeps the three child views, which are looked up once per inflated row, so binding does not
     * repeat the findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder 
    {
        ImageView imageView;
        TextView textView;
        RelativeLayout parentLayout;

        public ViewHolder(View v) 
        {
            super(v);
            this.imageView = (ImageView) v.findViewById(R.id.imagePhoto);
            this.textView = (TextView) v.findViewById(R.id.tvName);
            this.parentLayout = (RelativeLayout) v.findViewById(R.id.parentLayout);
        }
    }
}
