/*
 * Runs the camera barcode scanner for check-out and writes each accepted code into fields of the
 * hosting CheckOutActivity. On setup it shows a notice while the camera permission is not granted.
 * A camera scan is accepted only when its code part is "02", and its value always goes to
 * firstCode. A typed code goes to firstCode or secondCode depending on whichScanCode and also sets
 * manualBarcodeEntry.
 */
package com.ralbenix.base.checkout.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.R;
import com.ralbenix.base.checkout.CheckOutActivity;
import com.ralbenix.base.zbar.CameraScannerFragment;

public class CheckOutScannerFragment extends CameraScannerFragment {


	public void gotResults() {
	}

	TextView scannerLabel;
	/**
	 * Chooses the target of typed codes: 0 fills firstCode, 1 fills secondCode, and any other
	 * value stores nothing.
	 */
	public int whichScanCode;
	TextView tvNoCameraPermission;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_checkout_scanner, container, false);
		getBaseView();
		scannerLabel =  view.findViewById(R.id.tvScan);
		tvNoCameraPermission = view.findViewById(R.id.tv_no_camera_permission);

		return view;
	}

	@Override
	public void fragmentSetup(){
		// The flip and manual buttons are wired before the base setup runs, and the permission
		// notice is set after it.
		setupFlipButton();
		setupManualButton();
		super.fragmentSetup();
		setNoScannerMsg();
	}

	@Override
	public void onResume(){
		// Rebuilds the activity's options menu each time the scanner comes back into view.
		getActivity().invalidateOptionsMenu();

		super.onResume();
	}

	private void setNoScannerMsg(){
		// -1 is PackageManager.PERMISSION_DENIED, so the notice shows only while camera access is
		// refused.
		if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) ==-1 ){
			tvNoCameraPermission.setVisibility(View.VISIBLE);
		}else{
			tvNoCameraPermission.setVisibility(View.GONE);

		}

	}


	//entered manually
	@Override
	public void useBarcodeInput(final String scannedString) {
		((CheckOutActivity) getActivity()).manualBarcodeEntry = true;

		if(whichScanCode == 0){
			((CheckOutActivity) getActivity()).firstCode = scannedString;
		}else if(whichScanCode == 1){
			((CheckOutActivity) getActivity()).secondCode = scannedString;
		}

		// Runs even when whichScanCode matched neither slot.
		gotResults();
	}



	@Override
	public void getScanResult(String wholeString, String scannedString) {

		if (wholeString.equals("02")) {
			// Non-digits, values beyond int range and an id that parses to 0, such as "0000", are
			// rejected.
			if (isNonZeroNumber(scannedString)) {
				scanResult(scannedString);
				gotResults();

			} else {
				badScanResult("Not a Check-In Barcode");
			}
		} else { // bad scan code (not 02 )
			badScanResult("Not a Check-In Barcode");

		}

	}


	/**
	 * Always writes firstCode, whatever whichScanCode holds.
	 */
	public void scanResult(String peopleId) {
		((CheckOutActivity) getActivity()).firstCode = peopleId;

	}



	@Override
	protected void startCamera(){
		// The inherited previewing flag is already true while the base class starts the camera.
		previewing = true;
		super.startCamera();
	}


}
