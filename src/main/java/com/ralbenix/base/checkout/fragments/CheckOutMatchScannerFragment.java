/*
 * Handles the second scan of a check-out. Each scan result is stored as the activity's secondCode,
 * replacing any earlier one. Once results are in, gotResults releases the camera and opens the
 * mark screen, which compares secondCode with firstCode.
 */
package com.ralbenix.base.checkout.fragments;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbenix.base.checkout.CheckOutActivity;

public class CheckOutMatchScannerFragment extends CheckOutScannerFragment {


    @Override
    public void scanResult(String inputCode) {
        ((CheckOutActivity) getActivity()).secondCode = inputCode;
    }

    @Override
    public void onResume() {
        scannerLabel.setText("Second Scan");

        ((CheckOutActivity) getActivity()).layout = "CO_MATCH_SCAN";
        whichScanCode = 1;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onResume();
    }

    @Override
    public void gotResults() {
        releaseCamera();
        ((CheckOutActivity) getActivity()).goToMark();
    }
}
