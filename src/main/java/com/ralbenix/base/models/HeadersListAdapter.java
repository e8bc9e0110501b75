/*
 * Generic base for sticky-header list adapters that also serve as a SectionIndexer for fast
 * scrolling. The constructor walks the items once, asks the subclass's getName for each, and uses
 * the uppercased first letter as a section key. It records where each section starts and which
 * section each position belongs to. getView inflates or reuses a LinearLayout row and hands it to
 * setView, and getHeaderView fills a header layout from getHeaderText. Subclasses override
 * getName, setView, getHeaderText and getHeaderId; no method here rebuilds the section maps after
 * construction.
 */
package com.ralbenix.base.models;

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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HeadersListAdapter<T> extends ArrayAdapter<T>
        implements StickyListHeadersAdapter, SectionIndexer {

    Context myContext;
    public LayoutInflater inflater;
    private T item;

    public int resource;

    /**
     * sectionPositions maps each list position to its section number; positionsForSection maps
     * each section number to the first position in that section.
     */
    public HashMap<Integer, Integer> sectionPositions;
    public HashMap<Integer, Integer> positionsForSection;

    public HeadersListAdapter(Context _context, int _resource, List<T> items) {
        super(_context, _resource, items);

        sectionPositions = new HashMap<Integer, Integer>();
        positionsForSection = new HashMap<Integer, Integer>();

        inflater = LayoutInflater.from(_context);
        this.resource = _resource;

        alphaIndexer = new HashMap<String, Integer>();

        myContext = _context;

		// A null or empty list leaves alphaIndexer and both maps empty and sections null, so
		// getSections then returns null.
		if (items == null || items.size()==0) return;
        for (int i = 0; i < items.size(); i++) {

            // getName runs inside this constructor, before subclass field initializers, so an
            // override may use only the item passed in.
            String ch = getIndex(items.get(i));

            // Example: for names "Adam", "Anna" and "Bob" the keys are A, A, B. A is new at 0 and
            // becomes section 0, and B is new at 2 and becomes section 1. That gives
            // positionsForSection {0:0, 1:2} and sectionPositions {0:0, 1:0, 2:1}. Each position
            // gets the newest section number, so items must arrive grouped by key.
            if (!alphaIndexer.containsKey(ch)) {
                alphaIndexer.put(ch, i);
                positionsForSection.put(alphaIndexer.size() - 1, i);

                //only the first occurance..
            }
            //find the section position
            sectionPositions.put(i, alphaIndexer.size() - 1);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        // sections is ordered by first appearance, matching how the maps number sections.
        Collections.sort(sectionList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return alphaIndexer.get(a).compareTo(alphaIndexer.get(b));
            }
        });

        sections = new String[sectionList.size()];

        for (int i = 0; i < sectionList.size(); i++)
            sections[i] = sectionList.get(i);

    }

    public String getIndex(T item) {
        // get the first letter of the most important column
        String s = getName(item);

        // An empty name is indexed under "-"; a null name from getName throws NullPointerException
        // here.
        if (s.equals(""))
            return "-";
        String ch = s.substring(0, 1);
        ch = ch.toUpperCase();
        return ch;
    }

    public String getName(T item) {
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout newView;

        if (convertView == null) {
            newView = new LinearLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is inflated into a new LinearLayout with attachToRoot true; a
            // recycled convertView must be a LinearLayout, or the cast fails.
            vi.inflate(resource, newView, true);
        } else {
            newView = (LinearLayout) convertView;
        }


        // setView is the subclass hook that binds the item at this position into the row.
        setView(newView, position);

        return newView;
    }

    public void setView(View newView, int position) {
        item = getItem(position);

        //get the name field
        TextView tvGroupName = (TextView) newView.findViewById(R.id.tvGroupName);
    }

    public HashMap<String, Integer> alphaIndexer;
    public String[] sections;

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
		/*
		 * The header view is created exactly like the getView() of a regular
		 * ListView. Note the use of the ViewHolder pattern to make the getView
		 * calls more efficient.
		 */

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Headers use the fixed R.layout.header rather than the row resource. Each header
            // caches its text view in a tag, so recycled headers skip findViewById.
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tvHeader);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.text.setText(getHeaderText(position));

        return convertView;
    }

    /**
     * The base header text is empty and the base header ID is 0, so every row falls under one
     * blank header until a subclass overrides these methods.
     */
    public String getHeaderText(int position) {
        item = getItem(position);
        return "";
    }

    public long getHeaderId(int position) {
        item = getItem(position);
        return 0;
    }

    /*
     * ViewHolder that will hold our child view references
     */
    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {

        if (positionsForSection == null) return 0;

        // A section past the last one returns the start of the last section. With {0:0, 1:2},
        // asking for section 5 gives 2; a section with no entry otherwise gives 0.
        if (section >= positionsForSection.size()) {
            if (positionsForSection.size() > 0)
                if (positionsForSection.get(positionsForSection.size() - 1) != null) {

                    return positionsForSection.get(positionsForSection.size() - 1);
                }
        }
        if (positionsForSection.get(section) != null) {

            return positionsForSection.get(section);
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {

        if (sectionPositions == null || sectionPositions.isEmpty()) {
            return 0;
        }

        // Keys run from 0 to size-1, so size-1 is the last position. A position past the end takes
        // that position's section: with the example above, position 9 gives section 1.
        if (position >= sectionPositions.size()) {
            if (sectionPositions.size() > 0)
                if (sectionPositions.get(sectionPositions.size() - 1) != null)
                    return sectionPositions.get(sectionPositions.size() - 1);
        }

        if (sectionPositions.get(position) != null) {
            return sectionPositions.get(position);
        }
        return 0;
    }
}
