/*
 * Shows each CICOGroup as a row with its groupName, highlighted in the app's primary color when
 * selected. New rows are a LinearLayout wrapping the inflated resource layout, and recycled rows
 * are cast back to LinearLayout before being bound again.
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
public class CICOGroupAdapter extends ArrayAdapter<CICOGroup>{

    Context context;
    int resource;
    String response;
	//Initialize adapter

    public CICOGroupAdapter(Context context, int resource, List<CICOGroup> items) {
        super(context, resource, items);
		this.resource=resource;
		this.context = context;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LinearLayout userView;
		CICOGroup items = getItem(position);
    	if(convertView==null)
    	{		
    		userView = new LinearLayout(getContext());
    	    
    		String inflater = Context.LAYOUT_INFLATER_SERVICE;
    	    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
    	    vi.inflate(resource, userView, true);
    	}
    	else
    	{
    		userView = (LinearLayout) convertView;
    	}
		TextView tvName = (TextView)userView.findViewById(R.id.tvGroupName);
		tvName.setText(items.groupName);		// set the name
		// Resetting to transparent first clears a highlight that a recycled row may keep from a
		// previously selected group.
		tvName.setBackgroundColor(Color.TRANSPARENT);
		if (items.selected)
			tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
    	return userView;
    }

}
