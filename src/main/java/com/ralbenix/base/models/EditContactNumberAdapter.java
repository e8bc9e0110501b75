/*
 * Binds a list of ContactNumber items to list rows, showing each number with its type description.
 * getView either reuses the recycled row it is given or inflates the row layout into a new
 * LinearLayout, then fills two text fields from the item at that position.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.util.List;

public class EditContactNumberAdapter extends ArrayAdapter<ContactNumber> {

	int resource;

	Context context;

	public EditContactNumberAdapter(Context _context, int _resource,
                                    List<ContactNumber> items) {
		super(_context, _resource, items);
		this.resource = _resource;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout newView;

		ContactNumber w = getItem(position);


		if (convertView == null) {
			newView = new LinearLayout(getContext());
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated into newView with attachToRoot true, so findViewById on
			// newView finds its children. A recycled convertView must itself be a LinearLayout, or
			// the cast below throws.
			vi.inflate(resource, newView, true);
		} else {
			newView = (LinearLayout) convertView;
		}

		TextView tvDetail = (TextView) newView.findViewById(R.id.tvDetail);
		TextView tvName = (TextView) newView.findViewById(R.id.tvName);


        // An item with a null or empty number sets neither text view, so the row keeps the text it
        // showed for its last item.
        if (w.number != null &&  !w.number.equals("")) {
            tvName.setText(w.number);
            tvDetail.setText(w.typeDescr);
            Log.d("Contact Adapter","In Contact adapter, contact number:"+ w.number);
            Log.d("Contact Adapter","In Contact adapter, isIndividual: " + (w.isIndividual?"true":"false"));
            // For a non-individual number the type gets a suffix: typeDescr "Home" shows as "Home
            // - Address Record".
            if(!w.isIndividual ) tvDetail.setText(w.typeDescr + " - Address Record");


		}
		return newView;
	}

}
