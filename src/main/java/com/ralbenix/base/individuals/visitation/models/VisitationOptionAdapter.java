/*
 * Shows plain strings in a list by inflating the given row layout into a LinearLayout and writing
 * each string into its tvGroupName text view. No headers or sections are involved.
 */
package com.ralbenix.base.individuals.visitation.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.util.List;

public class VisitationOptionAdapter extends ArrayAdapter<String> {

	int resource;
	String response;
	Context context;

	public VisitationOptionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		
		this.resource = textViewResourceId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String ownerOption = this.getItem(position);
	
		// Recycled views keep their inflated layout, so only the text is set again. Every row
		// relies on the same resource.
		if (convertView == null) {
			convertView = new LinearLayout(this.getContext());
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resource, (LinearLayout) convertView, true);
		}

		TextView tname = (TextView) convertView.findViewById(R.id.tvGroupName);

		tname.setText(ownerOption);

		return convertView;
	}

}
