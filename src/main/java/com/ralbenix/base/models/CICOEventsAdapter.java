/*
 * Builds a list row for each CICOEvents item, with the event description on the name line. When
 * alreadyCheckedIn is set, both texts turn orange and the detail line shows checkedInClass.
 * Otherwise both are white and the detail is cleared. Selected events get the app's primary color
 * behind the name.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;

import java.util.List;

@SuppressWarnings("ResourceType")
public class CICOEventsAdapter extends ArrayAdapter<CICOEvents>{
    
    int resource;
    String response;
    Context context;
	//Initialize adapter

    public CICOEventsAdapter(Context context, int resource, List<CICOEvents> items) {
        super(context, resource, items);
		this.resource=resource;
		this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LinearLayout userView;
		CICOEvents items = getItem(position);
    	if(convertView==null)
    	{		
    		// A new row is a LinearLayout wrapper into which the resource layout is inflated and
    		// attached, which is why recycled views can be cast back to LinearLayout.
    		userView = new LinearLayout(getContext());
    	    
    		String inflater = Context.LAYOUT_INFLATER_SERVICE;
    	    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
    	    vi.inflate(resource, userView, true);
    	}
    	else
    	{
    		userView = (LinearLayout) convertView;
    	}
		TextView tvName = (TextView)userView.findViewById(R.id.tvName);
		TextView tvDetail = (TextView)userView.findViewById(R.id.tvDetail);
		tvName.setText(items.description);		// set the event name
		// The background is reset first because a recycled row may still carry the selected color
		// from another event.
		tvName.setBackgroundColor(Color.TRANSPARENT);
		if (items.selected)
			tvName.setBackgroundColor(ContextCompat.getColor(context,R.color.primary));
		if (items.alreadyCheckedIn) {
			tvName.setTextColor(Color.rgb(243, 119, 19));
			tvDetail.setTextColor(Color.rgb(243, 119, 19));
			tvDetail.setText(items.checkedInClass);
		} else {
			tvName.setTextColor(Color.WHITE);
			tvDetail.setTextColor(Color.WHITE);
			tvDetail.setText("");
		}

    	return userView;
    }
    
}
