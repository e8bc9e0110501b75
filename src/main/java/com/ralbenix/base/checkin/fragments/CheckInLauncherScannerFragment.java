/*
 * Adds a manual-entry button to the scanner launcher screen inherited from CheckInScannerFragment
 * and routes taps to its manualClick. onCreateView stores the inflated layout in the inherited
 * view field before calling getBaseView. onResume tags the activity's layout as
 * "CILAUNCHERSCANNER".
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;

public class CheckInLauncherScannerFragment extends CheckInScannerFragment {

    Button manualButton;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_checkin_launcher_scanner,
                container, false);

        manualButton = (Button) view.findViewById(R.id.bManual);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualClick();

            }
        });
        getBaseView();
        return view;

    }

	public void onResume() {
		((CheckInSuper) getActivity()).layout = "CILAUNCHERSCANNER";
		((CheckInSuper) getActivity()).invalidateOptionsMenu();
		super.onResume();
	}
}
