/*
 * Shows the phone layout of the check-in barcode scanner, reusing the shared scanner logic.
 * Opening the view and each later setup add the camera flip button. Each later setup also adds the
 * manual-entry button. On every resume, the host activity is told the scanner screen is showing so
 * it can rebuild its menu.
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;

public class CheckInPhoneScannerFragment extends CheckInScannerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_checkin_phone_scanner, container, false);
        getBaseView();
        setupFlipButton();

        return view;
    }

    @Override
    public void onResume() {
        ((CheckInSuper)getActivity()).layout = "CISCANNER";
        ((CheckInSuper)getActivity()).invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public void fragmentSetup() {
        setupFlipButton();
        setupManualButton();

        super.fragmentSetup();
    }
}
