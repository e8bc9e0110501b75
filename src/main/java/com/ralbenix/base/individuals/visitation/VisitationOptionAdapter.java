/*
 * Shows a list of option strings as rows: each row is a fresh LinearLayout wrapper holding the
 * inflated row layout, and the string at that position is written into its tvGroupName text view.
 * A recycled row passed back by the list is reused without inflating the layout again.
 */
package com.ralbenix.base.individuals.visitation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.util.List;

public class VisitationOptionAdapter extends ArrayAdapter<String>{
    Context context;
    String response;
    int resource;

    public VisitationOptionAdapter(Context context, int resource, List<String> options) {

        super(context, resource, options);

        this.resource = resource;
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent)

    {

        View view;



        if (convertView == null)

        {

            view = new LinearLayout(getContext());

            String inflater = Context.LAYOUT_INFLATER_SERVICE;

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);

            // Passing true as attachToRoot places the inflated layout inside the wrapper, so the
            // wrapper is the returned row. The resource must contain R.id.tvGroupName, or
            // findViewById returns null and setText fails.
            li.inflate(resource, (LinearLayout) view, true);

        } else

        {

            view = (LinearLayout) convertView;

        }



        TextView tvGroup_Name = (TextView) view.findViewById(R.id.tvGroupName);



        String option = getItem(position);
        tvGroup_Name.setText(option);

        return view;

    }
}
