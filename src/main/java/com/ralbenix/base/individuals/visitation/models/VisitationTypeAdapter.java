/*
 * Adapts VisitationType entries for a list with sticky letter headers and a fast-scroll index.
 * Unlike the staff and user adapters, its constructor numbers sections in sorted order. It first
 * records each header's first position in alphaIndexer, then rewrites both position maps from the
 * sorted header list. Header text, header IDs and section labels all use the uppercased first
 * letter, or "-" for an empty name. Names must not be null.
 */
package com.ralbenix.base.individuals.visitation.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class VisitationTypeAdapter extends ArrayAdapter<VisitationType> implements StickyListHeadersAdapter, SectionIndexer {
	private LayoutInflater inflater;
	public HashMap<Integer, Integer> sectionPositions = new HashMap<Integer, Integer>();
	public HashMap<Integer, Integer> positionsForSection = new HashMap<Integer, Integer>();
	private String[] sections;
	private HashMap<String, Integer> alphaIndexer;
	VisitationType currentType;
	int resource;

	public VisitationTypeAdapter(Context context, int textViewResourceId, List<VisitationType> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		this.resource = textViewResourceId;

		this.alphaIndexer = new HashMap<String, Integer>();
		String header = "";
		if (objects != null && objects.size() > 0) {
			for (int i = 0; i < objects.size(); i++) {

				// This first pass only fills alphaIndexer correctly; the map entries it makes are
				// replaced below.
				if (! objects.get(i).name.equals("")) 
						header = objects.get(i).name.substring(0, 1).toUpperCase();
					else
						header = "-";

					// Add new section if necessary
					if (!this.alphaIndexer.containsKey(header)) {
						this.alphaIndexer.put(header, i);
						this.positionsForSection.put(this.alphaIndexer.size() - 1, i);

					}
					this.sectionPositions.put(i, this.alphaIndexer.size() - 1);
			}
			Set<String> headerLetters = this.alphaIndexer.keySet();
			// create a list from the set to sort
			ArrayList<String> headerLetterList = new ArrayList<String>(headerLetters);

			Collections.sort(headerLetterList);
			this.sections = new String[headerLetterList.size()];
			for (int i = 0; i < headerLetterList.size(); i++) {
				this.sections[i] = headerLetterList.get(i);
				// The sorted index becomes the section number. For types Bob, Ann, Bill, sections
				// is [A, B], so section 0 starts at position 1 and section 1 at position 0.
				this.positionsForSection.put(i, this.alphaIndexer.get(this.sections[i]));
			}
			for (int i = 0; i < objects.size(); i++) {
				String name = objects.get(i).name;
				// Each item is re-mapped to its header's index in the sorted list. In the example,
				// positions 0, 1, 2 get sections 1, 0, 1.
				this.sectionPositions.put(i, headerLetterList.indexOf(name.equals("") ? "-" : name.substring(0, 1).toUpperCase()));
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.currentType = this.getItem(position);

		if (convertView == null) {
			convertView = new LinearLayout(this.getContext());
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resource, (LinearLayout) convertView, true);
		}

		// Recycled views are reused without inflating again, so every row relies on the same
		// resource layout.
		TextView tname = (TextView) convertView.findViewById(R.id.tvGroupName);

		tname.setText(currentType.name);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup parent) {
		// The holder in the view's tag keeps the header TextView, so recycled headers skip
		// findViewById.
		HeaderViewHolder holder;
		if (view == null) {
			holder = new HeaderViewHolder();
			view = this.inflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) view.findViewById(R.id.tvHeader);
			view.setTag(holder);
		}else {
			holder = (HeaderViewHolder) view.getTag();
		}

		this.currentType = this.getItem(position);
		String headerText = this.currentType.name.equals("") ? "-" : this.currentType.name.substring(0, 1).toUpperCase();
		holder.text.setText(headerText);

		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// The ID is the uppercased header character, so case differences share one ID.
		this.currentType = this.getItem(position);
		// return the first character of the name as ID because this is what
		// headers are based upon
		return (this.currentType.name.equals("") ? "-" : this.currentType.name.substring(0, 1).toUpperCase()).charAt(0);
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

		// Any section number at or past the item count gets the start of the last sorted section.
		if (section >= this.sectionPositions.size()) {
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
