package com.ralbenix.base.checkout.fragments;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbenix.base.checkout.CheckOutActivity;

/**
 * The first check-out scan: the check-in tag's code is kept as firstCode (inherited scanResult)
 * and the match screen follows.
 */
public class CheckOutInitialScannerFragment extends CheckOutScannerFragment {

    @Override
    public void onResume() {
        scannerLabel.setText("First Scan");

        ((CheckOutActivity) getActivity()).layout = "CO_INITIAL_SCAN";
        // A new check-out starts here, so an earlier manual entry no longer counts.
        ((CheckOutActivity) getActivity()).manualBarcodeEntry = false;
        whichScanCode = 0;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onResume();
    }

    @Override
    public void gotResults() {
        releaseCamera();
        ((CheckOutActivity) getActivity()).goToMatch();
    }
}
