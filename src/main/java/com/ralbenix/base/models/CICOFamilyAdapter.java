/*
 * Feeds CICOFamily items to a sticky-header list. Each row shows the name with a family or person
 * icon and is highlighted when selected. Each header shows the family name with the phone number's
 * last four digits. Header ids and index keys come from addressID, negated for non-visitors, so a
 * family and a visitor with the same address number land under different headers.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

@SuppressWarnings("ResourceType")
public class CICOFamilyAdapter extends HeadersListAdapter<CICOFamily>
        implements StickyListHeadersAdapter, SectionIndexer {
    
	Context context;
    CICOFamily family;
    Bitmap familyIcon, personIcon;

//Initialize adapter
    public CICOFamilyAdapter(Context context, int resource, List<CICOFamily> items) {
        super(context, resource, items);
        this.context = context;
        familyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.social_group);
        personIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.social_person);
    }

    @Override
    public String getIndex(CICOFamily item) {
        int id;
    	if (item.addressID != 0) {
        	id = item.addressID;
        	if (!item.isVisitor)			// visitors just use normal addressID
        		id *= -1;						// families use negative
        } else
        	id=0;

        return "" + id;
    }

	@Override
	public String getName(CICOFamily item) {
		return "" + item.addressID;
	}

	@Override
	public void setView(View v, int position)
	{
		family = getItem(position);
		TextView tvName = (TextView)v.findViewById(R.id.tvName);		// set the name
		if (family.selected)
			tvName.setBackgroundColor(ContextCompat.getColor(context,R.color.primary));
		ImageView picture = (ImageView)v.findViewById(R.id.imagePhoto);
		tvName.setText(family.name);
		if (family.isFamily)
			picture.setImageBitmap(familyIcon);
		else
			picture.setImageBitmap(personIcon);
	}
    
	@Override
    public String getHeaderText(int position){
		family = getItem(position);

		String headingInfo = family.familyName;
		String phone = family.phoneNumber;
		// Example: "5551234567" becomes "(xxx) xxx-4567"; a phone of four or fewer characters
		// leaves the suffix empty. phoneNumber must be non-null for length() to work.
		if (phone.length() > 4)
			phone = family.phoneNumber.substring(family.phoneNumber.length()-4);
    	else
    		phone = "";
    	headingInfo += " (xxx) xxx-" + phone;
    	
		return headingInfo;
    }

	@Override
	public long getHeaderId(int i) {
		int id;
		family = getItem(i);
		if (!family.isVisitor)
			id = family.addressID * -1;			// families use negative
		else
			id = family.addressID;

		return id;
	}
}
