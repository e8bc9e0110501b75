/*
 * Feeds ChurchEmail items to a sticky-header, fast-scroll list. The constructor walks the items
 * once to build three lookups (first letter to first position, section index to first position,
 * position to section index) and a sorted array of section letters. getView binds each row's name,
 * email text and status icon, while the header methods group rows by the name's first character.
 * Every binding method overwrites the shared church field.
 */
package com.ralbenix.base.churches.models;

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

public class ChurchEmailsAdapter extends ArrayAdapter<ChurchEmail> implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Overwritten by each getView, getHeaderView and getHeaderId call, so it holds whichever item
     * was read last.
     */
    ChurchEmail church;
    public ImageView Image_CheckMark;

    int resource;
    Context context;
    private LayoutInflater inflater;
    /**
     * Uppercased first letter, or "-" for a blank name, mapped to the position where that letter
     * first appears.
     */
    private HashMap<String, Integer> alphaIndexer;
    public boolean multiSelect = false;
    /**
     * Position to section index, one entry per item, so its size equals the item count.
     */
    public HashMap<Integer, Integer>  sectionPositions = new HashMap<Integer, Integer>();
    /**
     * Section index to the position of that section's first item; indices follow the order in
     * which letters first appear.
     */
    public HashMap<Integer, Integer>  positionsForSection = new  HashMap<Integer, Integer>();

    private String[] sections;
    private Bitmap checkedIcon;
    private Bitmap warningIcon;

    public ChurchEmailsAdapter(Context context, int resource, List<ChurchEmail> objects) {
        super(context, resource, objects);
        this.resource = resource;
        checkedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.greencheck);
        warningIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.redmark);
        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String, Integer>();
        this.context = context;

        // Make defining the header easy by having a single character string
        if (objects != null && objects.size()>0) {
            for (int i = 0; i < objects.size(); i++) {
                String ch = "";
                ChurchEmail indv = objects.get(i);
                // A null or empty name goes into the "-" section, so every item gets a key.
                if (indv.attributes.name != null && !indv.attributes.name.equals(""))
                    ch = indv.attributes.name.substring(0, 1).toUpperCase();
                else
                    ch = "-";

                // HashMap will prevent duplicates
                if (!alphaIndexer.containsKey(ch)) {
                    alphaIndexer.put(ch, i);
                    positionsForSection.put(alphaIndexer.size()-1, i); // find what section, corresponds to what position
                }
                // Each item joins the most recently opened section, which matches its own letter
                // only when items sharing a letter are contiguous; e.g. Abbey, All Saints, Bethel,
                // (blank) gives positions 0,0,1,2.
                sectionPositions.put(i,alphaIndexer.size()-1); // find what position corresponds to what section
            }

            Set<String> sectionLetters = alphaIndexer.keySet();

            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

            // Plain string order puts "-" before letters, so the example yields ["-", "A", "B"].
            Collections.sort(sectionList);

            sections = new String[sectionList.size()];

            for (int i = 0; i < sectionList.size(); i++) {
                sections[i] = sectionList.get(i);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout todoView;

        // Get the data item for this position
        church = getItem(position);

        // A new row wraps the inflated resource in a LinearLayout, and a recycled row is cast back
        // to one, so convertView must be a row this method built.
        if (convertView == null) {
            todoView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(resource, todoView, true);
        } else {
            todoView = (LinearLayout) convertView;
        }

        TextView tvName = (TextView) todoView.findViewById(R.id.tvName);
        TextView tvDetail = (TextView) todoView.findViewById(R.id.tvDetail);

        tvName.setText(church.attributes.name);
        // Reset before the selected check because a recycled row keeps the previous item's colour.
        tvName.setBackgroundColor(Color.TRANSPARENT);

        if (church.selected) {
            tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        }

        // Start from a visible check icon and detail line, then let the branches below change
        // them, so a recycled row never keeps an earlier hidden icon.
        Image_CheckMark = (ImageView) todoView.findViewById(R.id.imagePhoto);

        Image_CheckMark.setImageBitmap(checkedIcon);
        Image_CheckMark.setVisibility(View.VISIBLE);
        tvDetail.setVisibility(View.VISIBLE);

        // No email takes priority over selection: a selected church without an email still shows
        // the warning icon.
        if (!church.hasEmail()) { //Does this church have an email?
            Image_CheckMark.setImageBitmap(warningIcon);
            tvDetail.setText("No Email");
        }
        else if (church.selected) { //This church is selected?
            Image_CheckMark.setImageBitmap(checkedIcon);
            tvDetail.setText(church.attributes.contactEmail);
        }
        else if (!church.selected) {
            // INVISIBLE rather than GONE keeps the icon's space in the row layout.
            Image_CheckMark.setVisibility(View.INVISIBLE);
            tvDetail.setText(church.attributes.contactEmail);
        }

        return todoView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tvHeader);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // set header text as first char in name
        church = getItem(position);
        CharSequence headerChar;
        if (church.attributes.name != null && !church.attributes.name.equals(""))
            headerChar = "" + church.attributes.name.subSequence(0, 1).charAt(0);
        else
            headerChar = " ";

        holder.text.setText(headerChar);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // return the first character of the name as ID because this is what headers are based upon

        long returnValue;
        church = getItem(position);
        if (church.attributes.name != null && !church.attributes.name.equals(""))
            returnValue = church.attributes.name.subSequence(0, 1).charAt(0);
        else {
            CharSequence blankChar = " ";
            returnValue = blankChar.charAt(0);
        }

        return returnValue;
    }

    @Override
    public Object[] getSections() {
        // Null when the adapter was built from a null or empty list.
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionPositions.size()) {
            return  positionsForSection.get(positionsForSection.size() -1).intValue();
        }
        else
            return  positionsForSection.get(section).intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the last item clamp to the last item's section.
        if (position >= sectionPositions.size())
            return  sectionPositions.get(sectionPositions.size() -1).intValue();
        else
            return sectionPositions.get(position).intValue();
    }

    class HeaderViewHolder {
        TextView text;
    }
}
