/*
 * Lists a wider set of personnel for the individual being checked out, for when the person
 * collecting is not on the usual grid. onCreateView asks getValidList for the full list by passing
 * returnOthers as true. loadValidList binds whatever validPersonnel.individuals holds at that
 * moment to the sticky-header list. Tapping a row confirms check-out for that person's ID.
 */
package com.ralbenix.base.checkout.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.checkout.CheckOutActivity;
import com.ralbenix.base.models.COOtherAdapter;
import com.ralbenix.base.models.COValidPersonnel;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;

public class CheckOutOtherFragment extends Fragment {

    StickyListHeadersListView otherListView;
    COOtherAdapter otherListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_other, container, false);
        otherListView = rootView.findViewById(R.id.lvOther);

        // Integer.valueOf throws NumberFormatException when firstCode is not a decimal integer.
        int primaryIndvID = Integer.valueOf(((CheckOutActivity)getActivity()).firstCode);

        boolean getOthers = true;
        ((CheckOutActivity)getActivity()).checkOutIndvAPI.individual.getValidList(primaryIndvID, getOthers);

        // Fast scroll is forced to stay visible only on KitKat, API level 19.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            otherListView.setFastScrollAlwaysVisible(true);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        ((CheckOutActivity) getActivity()).layout = "CO_OTHER";
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onResume();
    }

    public void loadValidList() {
        if (((CheckOutActivity)getActivity()).checkOutIndvAPI != null) {
            // The adapter receives the same list object that getValidList fills, so it shows the
            // entries that validPersonnel.individuals holds.
            otherListAdapter = new COOtherAdapter(getActivity(), R.layout.groups_list_row, ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.validPersonnel.individuals);
            otherListView.setAdapter(otherListAdapter);

            otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The row is read back through the list view's adapter as a COValidPersonnel,
                    // and its ID is passed to confirmCheckOut.
                    COValidPersonnel mPerson = (COValidPersonnel) otherListView.getItemAtPosition(position);
                    ((CheckOutActivity)getActivity()).confirmCheckOut(mPerson.ID);
                }
            });
        }
    }
}
