/*
 * Shows each CICOIndividual as a row with its name, its familyStatus and a status icon,
 * highlighted in the primary color when selected. The icon depends on the device type reported by
 * RalbenixApplication.getTablet(). On tablets a green check marks anyone pending or checked in,
 * and on phones it marks only those pending; everyone else gets the empty icon. Both bitmaps are
 * decoded once in the constructor and shared by every row.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.ralbenix.surancore.RalbenixApplication;

import java.util.List;

@SuppressWarnings("ResourceType")
public class CICOIndividualAdapter extends ArrayAdapter<CICOIndividual>{

    Context context;
    int resource;
    Bitmap checkedInIcon, emptyIcon;
    String response;
	
	//Initialize adapter

    public CICOIndividualAdapter(Context context, int resource, List<CICOIndividual> items) {
        super(context, resource, items);
		this.resource=resource;
		this.context = context;
		// Decoding here rather than in getView avoids repeating the bitmap decode for each row
		// shown.
		this.checkedInIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.greencheck);
        this.emptyIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.emptyicon);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LinearLayout userView;
		CICOIndividual items = getItem(position);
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
		ImageView picture = (ImageView)userView.findViewById(R.id.imagePhoto);
		TextView tvName = (TextView)userView.findViewById(R.id.tvName);
		TextView tvDetail = (TextView)userView.findViewById(R.id.tvDetail);
		tvName.setText(items.name);		// set the name
		tvDetail.setText(items.familyStatus);	// set the family type
		// The application context must be a RalbenixApplication for this cast to succeed. Example:
		// someone checked in but not pending shows the check on a tablet but the empty icon on a
		// phone.
		if (((RalbenixApplication)context.getApplicationContext()).getTablet()) {          //tablet settings for mark as attended on icon
			if (items.isPending || items.isCheckedIn) {
            	picture.setImageBitmap(checkedInIcon);
        	}
        else{
            	picture.setImageBitmap(emptyIcon);
        	}
		} else {				// phone settings to show that they are pending
			if (items.isPending) {
				picture.setImageBitmap(checkedInIcon);
			}else{
            	picture.setImageBitmap(emptyIcon);
        	}
		}
		// Cleared before the selected check because a recycled row may still hold another
		// individual's highlight.
		tvName.setBackgroundColor(Color.TRANSPARENT);
		if (items.selected)
			tvName.setBackgroundColor(ContextCompat.getColor(context,R.color.primary));
		
    	return userView;
    }
    
}
