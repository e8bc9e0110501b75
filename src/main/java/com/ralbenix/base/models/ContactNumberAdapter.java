/*
 * Lists ContactNumber items, one row per entry, showing the number and its type description.
 */
package com.ralbenix.base.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenix.base.R;

import java.util.List;

public class ContactNumberAdapter extends ArrayAdapter<ContactNumber> {


    Context context;
    int resource;

    public ContactNumberAdapter(Context context, int resource, List<ContactNumber> contactNumbers) {
        super(context, resource, contactNumbers);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactNumber contactNumber = getItem(position);
        LinearLayout contactEventView;
        if (convertView == null) {
            // The layout is inflated into a new LinearLayout wrapper, which is why a recycled
            // convertView can be cast back to LinearLayout below.
            contactEventView = new LinearLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource,  contactEventView, true);
        } else {
            contactEventView = (LinearLayout) convertView;
        }

        TextView detailTextView = (TextView) contactEventView.findViewById(R.id.tvDetail);
        TextView nameTextView = (TextView) contactEventView.findViewById(R.id.tvName);

        // A null or empty number leaves both text views as they were, including any text a reused
        // row already holds.
        if (contactNumber.number != null && !contactNumber.number.equals("")) {
            nameTextView.setText(contactNumber.number);
            detailTextView.setText(contactNumber.typeDescr);
            // Entries that are not individual get a suffix; for example, typeDescr "Home" shows as
            // "Home - Address Record".
            if (!contactNumber.isIndividual) {
                detailTextView.setText(contactNumber.typeDescr + " - Address Record");
            }
        }

        return contactEventView;
    }
}
