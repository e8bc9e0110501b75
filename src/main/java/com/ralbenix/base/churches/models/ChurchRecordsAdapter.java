/*
 * Backs a list of church records that groups rows under sticky headers by the first character of
 * each name and supports fast-scroll section jumps. The constructor scans the items once. For each
 * distinct uppercased first character, or "-" for an empty name, it records the position where
 * that key first appears, and it fills two lookup maps between row positions and section numbers.
 * getView and getHeaderView render rows and headers, while getHeaderId decides which adjacent rows
 * share one header. The church field is scratch state that every render or header call overwrites.
 */
package com.ralbenix.base.churches.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;
import com.ralbenix.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChurchRecordsAdapter extends ArrayAdapter<ChurchRecord> implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Scratch reference to the record last fetched by getView, getHeaderView or getHeaderId;
     * nothing relies on it between calls.
     */
    ChurchRecord church;
    private LayoutInflater inflater;
    int resource;
    Context myContext;
    /**
     * Maps each section key to the position of its first row, for example "A" to 0.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    public boolean multiSelect = false;

    /**
     * Row position to section number, one entry per row.
     */
    public HashMap<Integer, Integer> sectionPositions = new HashMap<Integer, Integer>();
    /**
     * Section number to the position of that section's first row.
     */
    public HashMap<Integer, Integer> positionsForSection = new HashMap<Integer, Integer>();

    public ChurchRecordsAdapter(Context context, int resId, List<ChurchRecord> items) {
        super(context, resId, items);

        this.resource = resId;
        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<>();
        myContext = context;

        // With a null or empty list the maps stay empty and sections stays null, so getSections
        // returns null.
        if (items != null && items.size() > 0) {

            for (int i = 0; i < items.size(); i++) {

                String name = "-";
                if (!items.get(i).name.equals("")) { name = items.get(i).name.substring(0, 1).toUpperCase(); }
                // Section numbers are handed out in order of first appearance: for "Alpha", "ark",
                // "Beth" the keys are A at 0 and B at 2, positionsForSection is {0:0, 1:2} and
                // sectionPositions is {0:0, 1:0, 2:1}.
                if (!alphaIndexer.containsKey(name)) {

                    alphaIndexer.put(name, i); // remember: position and section count/index is different
                    positionsForSection.put(alphaIndexer.size() - 1, i); // cache for faster later retrieval
                }
                   sectionPositions.put(i, alphaIndexer.size()-1); //cache of listview's items' section (=corresponding row in alphaIndexer)
            }

            Set<String> sectionLetters = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            // The letters are sorted alphabetically, while the section numbers in the maps follow
            // list order; the two agree when the items arrive sorted by name.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            for (int i = 0; i < sectionList.size(); i++) {
                sections[i] = sectionList.get(i);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        church = getItem(position);

        LinearLayout row;

        // A recycled view is cast straight to LinearLayout, matching the wrapper this method
        // builds around the inflated resource layout.
        if (convertView == null) {
            row = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(this.resource, row, true);
        } else {
            row = (LinearLayout) convertView;
        }

        TextView name = (TextView) row.findViewById(R.id.tvName);
        TextView detail = (TextView) row.findViewById(R.id.tvDetail);

        name.setText(church.name);
        // The background is reset before the selection check because a recycled row may still
        // carry the selected color from an earlier record.
        name.setBackgroundColor(Color.TRANSPARENT);
        if (church.selected) { name.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary)); }

        detail.setText(church.city + ", " + church.state);

        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        // The header TextView is found once and kept in the view's tag, so recycled headers skip
        // the lookup.
        if (convertView == null) {

            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tvHeader);
            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        church = getItem(position);
        // The header shows the first character as typed, not uppercased, so it matches the
        // grouping in getHeaderId.
        String headerText = church.name.equals("") ? "-" : ""+church.name.subSequence(0, 1).charAt(0);
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        church = getItem(position);
        // Rows whose names start with the same character share one header. Unlike the index, there
        // is no uppercasing here, and empty names share the "-" header.
        return church.name.equals("") ? '-' : church.name.subSequence(0, 1).charAt(0);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {

        // Section numbers not below the row count fall back to the last section's first row; any
        // other is read straight from positionsForSection.
        if (section >= sectionPositions.size()) {
            return positionsForSection.get(positionsForSection.size()-1);
        } else {
            return positionsForSection.get(section);
        }
    }

    @Override
    public int getSectionForPosition(int position) {

        // Positions past the last row report the last row's section.
        if (position >= sectionPositions.size()) {
            return sectionPositions.get(sectionPositions.size()-1);
        } else {
            return sectionPositions.get(position);
        }
    }

    class HeaderViewHolder {
        TextView text;
    }
}
