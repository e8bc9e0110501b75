/*
 * Adapts VisitUser entries for a list with sticky letter headers, a section index and a check mark
 * on selected rows. The constructor builds the same first-appearance section maps and sorted
 * sections array as the staff adapter, grouping by uppercased first letter with "-" for empty
 * names. It also decodes the check icon once. getView shows or hides that icon from each user's
 * isSelected flag.
 */
package com.ralbenix.base.individuals.visitation.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbenix.base.R;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class VisitUserAdapter extends ArrayAdapter<VisitUser> implements StickyListHeadersAdapter, SectionIndexer {
	private LayoutInflater inflater;
	public HashMap<Integer, Integer> sectionPositions = new HashMap<Integer, Integer>();
	public HashMap<Integer, Integer> positionsForSection = new HashMap<Integer, Integer>();
	private String[] sections;
	private HashMap<String, Integer> alphaIndexer;
	VisitUser currentUser;
	int resource;
	/**
	 * Decoded once in the constructor and set on every row's image view, so rows don't decode it
	 * again.
	 */
	private Bitmap checkedIcon;
	/**
	 * Holds only the image view of the row most recently bound by getView.
	 */
	public ImageView Image_CheckMark;

	public VisitUserAdapter(Context context, int textViewResourceId, List<VisitUser> objects) {
		super(context, textViewResourceId, objects);
		this.checkedIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.greencheck);
		this.inflater = LayoutInflater.from(context);
		this.resource = textViewResourceId;

		this.alphaIndexer = new HashMap<String, Integer>();
		String header = "";
		if (objects != null && objects.size() > 0) {
			for (int i = 0; i < objects.size(); i++) {
				// Names must not be null here: name.equals on a null name throws
				// NullPointerException. The same holds in getHeaderView and getHeaderId.
				if (! objects.get(i).name.equals("")) 
						header = objects.get(i).name.substring(0, 1).toUpperCase();
					else
						header = "-";

					// Add new section if necessary
					if (!this.alphaIndexer.containsKey(header)) {
						this.alphaIndexer.put(header, i);
						this.positionsForSection.put(this.alphaIndexer.size() - 1, i);

					}
					// Each position takes the section number of its header, which was either
					// opened earlier or by this item.
					this.sectionPositions.put(i, this.alphaIndexer.size() - 1);
			}
			Set<String> headerLetters = this.alphaIndexer.keySet();
			// create a list from the set to sort
			ArrayList<String> headerLetterList = new ArrayList<String>(headerLetters);

			Collections.sort(headerLetterList);
			this.sections = new String[headerLetterList.size()];
			for (int i = 0; i < headerLetterList.size(); i++) {
				this.sections[i] = headerLetterList.get(i);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.currentUser = this.getItem(position);

		if (convertView == null) {
			convertView = new LinearLayout(this.getContext());
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The new LinearLayout wraps the inflated row, and attaching to it makes the row its
			// child.
			inflater.inflate(resource, (LinearLayout) convertView, true);
		}

		TextView tname = (TextView) convertView.findViewById(R.id.tvName);
		Image_CheckMark = (ImageView) convertView.findViewById(R.id.imagePhoto);
		// The icon is set on every bind and only its visibility changes. INVISIBLE rather than
		// GONE keeps the row layout the same for selected and unselected users.
		Image_CheckMark.setImageBitmap(checkedIcon);
		if (currentUser.isSelected)
			Image_CheckMark.setVisibility(View.VISIBLE);
		else
			Image_CheckMark.setVisibility(View.INVISIBLE);
		
		tname.setText(currentUser.name);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup parent) {
		HeaderViewHolder holder;
		if (view == null) {
			holder = new HeaderViewHolder();
			view = this.inflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) view.findViewById(R.id.tvHeader);
			view.setTag(holder);
		}else {
			holder = (HeaderViewHolder) view.getTag();
		}

		this.currentUser = this.getItem(position);
		// This must match the constructor's grouping so header text and section labels agree.
		String headerText = this.currentUser.name.equals("") ? "-" : this.currentUser.name.substring(0, 1).toUpperCase();
		holder.text.setText(headerText);

		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// The returned character is not uppercased, so Ann and ann give different IDs.
		this.currentUser = this.getItem(position);
		// return the first character of the name as ID because this is what
		// headers are based upon
		return this.currentUser.name.equals("") ? '-' : this.currentUser.name.substring(0, 1).charAt(0);
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public Object[] getSections() {
		// Null when the constructor got a null or empty list.
		return this.sections;

	}

	@Override
	public int getPositionForSection(int section) {

		if (section >= this.sectionPositions.size()) {
			// Any section number at or past the item count gets the start of the last section.
			return this.positionsForSection.get(this.positionsForSection.size() - 1);
		}
		else {
			return this.positionsForSection.get(section);
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// Any position at or past the item count gets the section of the last item.
		if (position >= this.sectionPositions.size()) {
			return this.sectionPositions.get(this.sectionPositions.size() - 1);
		}
		else
			return this.sectionPositions.get(position);
	}


}
