/*
 * Adapts a list of ContactType for a sticky-header list with fast scrolling. Each row shows a
 * type's name. Headers group rows by the upper-cased first character of the name, with '-' for an
 * empty name. The constructor builds the section data once, from the list order, and the
 * SectionIndexer methods only look it up. getView, getHeaderView and getHeaderId all overwrite the
 * shared currentItem field.
 */
package com.ralbenix.base.individuals.Contacts.model;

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

public class ContactTypeAdapter extends ArrayAdapter<ContactType> implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Scratch field that holds whichever item was last asked for by getView, getHeaderView or
     * getHeaderId.
     */
    ContactType currentItem;
    private LayoutInflater inflater;
    int resource;
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    /**
     * sectionPositions maps each item position to its section number, and positionsForSection maps
     * each section number to its first item position. Section numbers follow the order in which
     * letters first appear in the list.
     */
    public HashMap<Integer, Integer> sectionPositions = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> positionsForSection = new HashMap<Integer, Integer>();


    public ContactTypeAdapter(Context context, int resource, List<ContactType> contactTypes) {

        super(context, resource, contactTypes);
        inflater = LayoutInflater.from(context);
        this.resource = resource;

        // For example, names "Email", "Fax", "fixed" give E at 0 and F at 1, so sectionPositions
        // becomes {0:0, 1:1, 2:1} and positionsForSection becomes {0:0, 1:1}. For a null or empty
        // list the maps stay empty and sections stays null.
        alphaIndexer = new HashMap<String, Integer>();
        // Map each first letter to the position of its first item and each item to its section
        if (contactTypes != null && contactTypes.size() > 0) {
            for(int h=0; h < contactTypes.size(); h++){

                String ch;
                if(!contactTypes.get(h).name.equals("")){
                    ch = contactTypes.get(h).name.substring(0,1);
                    ch = ch.toUpperCase();
                }
                else{
                    ch = "-";
                }

                if (!alphaIndexer.containsKey(ch)) {
                    alphaIndexer.put(ch, h);
                    // The new letter's section number is size()-1, because put has just grown the
                    // map by one.
                    positionsForSection.put(alphaIndexer.size()-1, h);
                }
                sectionPositions.put(h, alphaIndexer.size()-1);
            }

            // The letters are then sorted alphabetically for getSections, while the two maps keep
            // first-appearance order.
            Set<String> sectionLetters = alphaIndexer.keySet();

            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<String>(
                    sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];

            for (int i = 0; i < sectionList.size(); i++) {
                sections[i] = sectionList.get(i);
            }

        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        currentItem = getItem(position);

        LinearLayout linearLayout;

        // With no view to recycle, the row layout is inflated into a new LinearLayout. A recycled
        // view is assumed to be one of these LinearLayouts.
        if (view == null) {
            linearLayout = new LinearLayout(
                    this.getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, linearLayout, true);
        } else {
            linearLayout = (LinearLayout) view;
        }

        TextView tvCareof = (TextView) linearLayout.findViewById(R.id.tvGroupName);
        tvCareof.setText(currentItem.name);

        return(linearLayout);
        }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            // The holder keeps the header's TextView in the view's tag, so recycled headers skip
            // findViewById.
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tvHeader);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as first char in name
        currentItem = getItem(position);

        // Uses the same rule as getHeaderId, so each header's text matches its grouping.
        String headerText = currentItem.name.equals("") ? "-" : "" + currentItem.name.substring(0, 1).toUpperCase();
        holder.text.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //return the first character of the name as ID because this is what headers are based upon
        currentItem = getItem(position);

        if (currentItem.name.equals("")) {
            // An empty name gives '-' (45), the same id as a name that starts with '-', so they
            // share one header.
            return '-';
        }
        // Items that share an upper-cased first character share a header id and therefore a header.
        return currentItem.name.substring(0, 1).toUpperCase().charAt(0);
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int i) {

        // An index at or beyond sectionPositions.size(), which is the item count, falls back to
        // the first position of the last section.
        if(i >= sectionPositions.size()){
            return positionsForSection.get(positionsForSection.size()-1);
        }
        else{
            return positionsForSection.get(i);
        }
    }

    @Override
    public int getSectionForPosition(int i) {

        // A position at or past the item count maps to the last item's section; for example, with
        // three items, position 5 returns sectionPositions.get(2).
        if(i >= sectionPositions.size()){
            return sectionPositions.get(sectionPositions.size()-1);
        }
        else{
            return sectionPositions.get(i);
        }
    }
}
