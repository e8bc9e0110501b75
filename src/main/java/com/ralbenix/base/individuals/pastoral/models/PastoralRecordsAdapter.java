/*
 * Renders each PastoralRecord as a list row showing its date in readable form, and highlights
 * selected rows with the colour passed in. getView reuses a recycled LinearLayout or inflates the
 * row layout into a new one, then fills the name text from pastoraldate. It resets both text
 * backgrounds before applying the highlight, so a recycled row never keeps an earlier row's
 * colour.
 */
package com.ralbenix.base.individuals.pastoral.models;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PastoralRecordsAdapter extends ArrayAdapter<PastoralRecord> {
    Context context;
    String response;
    int resource;
    int primaryColor;
    public PastoralRecordsAdapter(Context context, int resource, int primaryColor, List<PastoralRecord> items) {
        super(context, resource, items);
        this.resource = resource;
        this.primaryColor=primaryColor;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        PastoralRecord item = getItem(position);
        LinearLayout pastoralView;
        // New rows wrap the inflated layout in a LinearLayout, which is why a recycled convertView
        // can be cast to LinearLayout below.
        if (convertView == null) {
            pastoralView = new LinearLayout(getContext());
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, pastoralView, true);
        } else {
            pastoralView = (LinearLayout) convertView;
        }

        TextView pastoralDetail = (TextView) pastoralView.findViewById(R.id.tvDetail);
        TextView pastoralName = (TextView) pastoralView.findViewById(R.id.tvName);
        // The detail line is always blanked; only the date is shown.
        pastoralDetail.setText("");
        SimpleDateFormat f = new SimpleDateFormat ("yyyy-MM-dd");
        Date d = new Date();
        if (item.pastoraldate !=null) {

            try {
                // Text in yyyy-MM-dd form is re-rendered as weekday, day, month name and year. If
                // parsing fails, the stack trace is printed and tvName is not set.
                d=f.parse(item.pastoraldate);
                pastoralName.setText(DateFormat.format("EEE, dd MMM yyyy", d).toString());
            } catch (ParseException ex){
                ex.printStackTrace();
            }
        } else {
            pastoralName.setText("No Date");
        }
        // Both backgrounds are cleared first so that only rows with selected set get primaryColor.
        pastoralDetail.setBackgroundColor(Color.TRANSPARENT);
        pastoralName.setBackgroundColor(Color.TRANSPARENT);
        if (item.selected){
            pastoralDetail.setBackgroundColor(primaryColor);
            pastoralName.setBackgroundColor(primaryColor);
        }

        return pastoralView;
    }


}
