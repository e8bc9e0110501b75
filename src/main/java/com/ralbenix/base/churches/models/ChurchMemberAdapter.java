/*
 * Feeds ChurchMember items to a sticky-header, fast-scroll list in the same way as the
 * church-email adapter. The constructor indexes items by the uppercased first letter of the
 * member's name; getView shows the name plus a detail line built from position and term dates; the
 * header methods group rows by the name's raw first character. The shared indv field is
 * overwritten by each binding call.
 */
package com.ralbenix.base.churches.models;

import android.content.Context;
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

public class ChurchMemberAdapter extends ArrayAdapter<ChurchMember> implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Holds whichever item a binding method read last.
     */
    ChurchMember indv;
    public ImageView Image_CheckMark;

    int resource;
    Context myContext;
    private LayoutInflater inflater;
    /**
     * Uppercased first letter, or "-" for an empty name, mapped to its first position.
     */
    private HashMap<String, Integer> alphaIndexer;
    public boolean multiSelect = false;
    public HashMap<Integer, Integer>  sectionPositions = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer>  positionsForSection = new  HashMap<Integer, Integer>();

    private String[] sections;

    public ChurchMemberAdapter(Context context, int resource, List<ChurchMember> objects) {
        super(context, resource, objects);
        this.resource = resource;

        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String, Integer>();
        myContext = context;

        // Make defining the header easy by having a single character string
        if (objects != null && objects.size()>0) {
            for (int i = 0; i < objects.size(); i++) {
                String ch = "";
                // Calls equals on the name, so every member needs a non-null name; an empty one
                // goes to the "-" section.
                if (!objects.get(i).indvInfo.name.equals(""))
                    ch = objects.get(i).indvInfo.name.substring(0, 1).toUpperCase();
                else
                    ch = "-";

                // HashMap will prevent duplicates
                if (!alphaIndexer.containsKey(ch)) {
                    alphaIndexer.put(ch, i);
                    positionsForSection.put(alphaIndexer.size()-1, i); // find what section, corresponds to what position
                }
                // A position maps to the latest opened section, so letters must be grouped: Abel,
                // Adams, Baker gives positions 0,0,1.
                sectionPositions.put(i,alphaIndexer.size()-1); // find what position corresponds to what section
            }

            Set<String> sectionLetters = alphaIndexer.keySet();

            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

            // String order places "-" before letters; section indices in the maps still follow
            // first appearance.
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
        indv = getItem(position);

        // Recycled rows are cast to LinearLayout, which holds when the list hands back rows this
        // method built.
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

        tvName.setText(indv.indvInfo.name);

        // A null position becomes empty so the term text can be appended.
        String detail = indv.position_desc != null ? indv.position_desc : "";

        // The else pairs with the inner if, so End alone is written only when the start is empty;
        // e.g. position Pastor with only a start gives "Pastor Start: <start>".
        if (indv.termbegin != null && !indv.termbegin.equals(""))
            if (indv.termend != null && !indv.termend.equals(""))
                detail += " Start: " + indv.termbegin + " End: " + indv.termend;
            else
                detail += " Start: " + indv.termbegin;
        else if (indv.termend != null && !indv.termend.equals(""))
            detail += " End: " + indv.termend;

        tvDetail.setText(detail);

        // Both backgrounds are reset first because recycled rows keep the previous member's
        // highlight.
        tvName.setBackgroundColor(Color.TRANSPARENT);
        tvDetail.setBackgroundColor(Color.TRANSPARENT);

        // selected is an int here; only 1 counts as selected.
        if (indv.indvInfo.selected == 1) {
            tvName.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary));
            tvDetail.setBackgroundColor(ContextCompat.getColor(myContext, R.color.primary));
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
        indv = getItem(position);
        CharSequence headerChar;

        // Raw first character, not uppercased, so headers can split names the sections merge, such
        // as "abel" and "Abel".
        if (indv.indvInfo.name.length() > 0)
            headerChar = "" + indv.indvInfo.name.subSequence(0, 1).charAt(0);
        else
            headerChar = " ";

        holder.text.setText(headerChar);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // return the first character of the name as ID because this is what headers are based upon

        long returnValue;
        indv = getItem(position);
        // Character code as id, e.g. "Baker" gives 66; an empty name gives 0, unlike the email
        // adapter's space.
        if (!indv.indvInfo.name.isEmpty())
            returnValue = indv.indvInfo.name.subSequence(0, 1).charAt(0);
        else
            returnValue = 0;

        return returnValue;
    }

    @Override
    public Object[] getSections() {
        // Null when the adapter got a null or empty list.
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
        // Positions past the end clamp to the last item's section.
        if (position >= sectionPositions.size())
            return  sectionPositions.get(sectionPositions.size() -1).intValue();
        else
            return sectionPositions.get(position).intValue();
    }

    class HeaderViewHolder {
        TextView text;
    }
}
