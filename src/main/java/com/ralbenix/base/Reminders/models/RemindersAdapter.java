/*
 * Binds Reminders records to list rows that are grouped under sticky headers by reminder date.
 * getView shows each record's description with an icon picked by its reminder type. getHeaderText
 * and getHeaderId both derive from reminderDate, so rows sharing a date fall under one header.
 */
package com.ralbenix.base.Reminders.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbenix.base.R;
import com.ralbenix.base.models.HeadersListAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class RemindersAdapter extends HeadersListAdapter<Reminders> implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Scratch reference overwritten by each call to getView, getHeaderText and getHeaderId; it
     * carries no state between calls.
     */
    Reminders reminder;
    
    public RemindersAdapter(Context context, int resource, List<Reminders> objects) {
        super(context, resource, objects);
    }

	@Override
	public String getName(Reminders reminder) {
		return reminder.attributes.description;
	}
	
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout ll;
        
        reminder = (Reminders) this.getItem(position);
        
        // A recycled row is reused as is, while a new row is a LinearLayout with the base class's
        // resource layout inflated into it.
        if (convertView == null) {
            ll = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(resource, ll, true);
        } else {
            ll = (LinearLayout) convertView;
        }
        ImageView Image_Photo = (ImageView) ll.findViewById(R.id.imagePhoto);
        
        final TextView tv = (TextView) ll.findViewById(R.id.tvName);
        tv.setText(reminder.attributes.description);
        // Type strings are matched exactly and case-sensitively, and any other value falls back to
        // the silhouette icon.
        if(reminder.attributes.reminderType.equals("Birthday")) {
        	Image_Photo.setImageResource(R.drawable.birthday_cake);
        } else if(reminder.attributes.reminderType.equals("Anniversary")) {
        	Image_Photo.setImageResource(R.drawable.interlocking_rings);
        } else if(reminder.attributes.reminderType.equals("Visitation")) {
        	Image_Photo.setImageResource(R.drawable.car);
        } else {
        	Image_Photo.setImageResource(R.drawable.personsilhouette);
        }
        
        
        return ll;
    }

	@Override
	public String getHeaderText(int position) {
		reminder = (Reminders) this.getItem(position);
		return "" + reminder.attributes.reminderDate;
    }

	@Override
	public long getHeaderId(int position) {
		reminder = (Reminders) this.getItem(position);
        // Stripping hyphens turns, for example, "2024-03-05" into 20240305, so equal dates give
        // equal header ids.
        return Integer.valueOf(reminder.attributes.reminderDate.replaceAll("-", "")); 
    }
	
}
