/*
 * A camera scanner screen that turns each scanned or typed barcode into an attendance mark for the
 * group and date chosen on the setup screen. A scan arrives in getScanResult as a code type plus
 * text. Only type "00" with numeric text becomes an individual ID, which
 * markAttendanceForIndividual sends through AttendanceAPI. The response comes back to
 * attendanceRequestFinished, which shows a green check and plays a sound on success, or reports an
 * error otherwise. previewing is switched off as soon as a scan is handled, and the activity also
 * toggles it around its exit dialog.
 */
package com.ralbenix.base.barcodeattendance.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.API.AttendanceAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.barcodeattendance.BarcodeAttendanceActivity;
import com.ralbenix.base.barcodeattendance.BarcodeAttendanceViewModel;
import com.ralbenix.base.models.BarcodeAttendanceIndividual;
import com.ralbenix.base.models.Groups;
import com.ralbenix.base.zbar.CameraScannerFragment;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class BarcodeAttendanceScannerFragment extends CameraScannerFragment {
    /**
     * Text of the last accepted scan, kept even when it fails to parse.
     */
    String indvID = "";

    AttendanceAPI markAttendance;

    TextView scanLabel;
    TextView tvNoPermissionMsg;

    public BarcodeAttendanceScannerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        getBaseView();
        scanLabel = view.findViewById(R.id.tvScan);
        tvNoPermissionMsg = view.findViewById(R.id.tv_no_permission);

        return view;
    }

    @Override
    public void onResume() {
        ((BarcodeAttendanceActivity) requireActivity()).barcodeAttendanceViewModel.frame = BarcodeAttendanceViewModel.Frame.BarcodeScanner;
        super.onResume();
    }

    @Override
    public void fragmentSetup() {
        if (((BaseApplication) requireActivity().getApplication()).hasCamera) {
            if (getActivity() != null) {
                Groups group = ((BarcodeAttendanceActivity) getActivity()).selectedGroup;
                // With no group or no group name, the label keeps its layout text.
                if ((group != null) && (group.groupName != null)) {
                    scanLabel.setText("Scanning for those attending " + ((BarcodeAttendanceActivity) requireActivity()).selectedGroup.groupName);
                }

                // Only shows a notice when camera permission is denied; no permission is requested
                // here.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    tvNoPermissionMsg.setVisibility(View.VISIBLE);
                } else {
                    tvNoPermissionMsg.setVisibility(View.GONE);
                }
            }
        }

        setupFlipButton();
        setupManualButton();
        // The base setup runs after the labels and the flip and manual buttons are prepared.
        super.fragmentSetup();
    }

    @Override
    public void useBarcodeInput(String code) {
        // Typed input is treated as an individual barcode by routing it through the same "00" path
        // as a camera scan.
        getScanResult("00", code);
    }

    private void markAttendanceForIndividual(BarcodeAttendanceIndividual selectedIndividual){
        String date = ((BarcodeAttendanceActivity) requireActivity()).date;
        Groups group = ((BarcodeAttendanceActivity) requireActivity()).selectedGroup;
        
        // Groups with module 5 or 13 are marked for the single date only. selectedGroup must be
        // set before this runs, since group is used without a null check.
        boolean forOneDayOnly = ((group.module == 5) || (group.module == 13));

        markAttendance = new AttendanceAPI(((RalbenixApplication) requireActivity().getApplication()).session,
                date,
                group.ID,
                forOneDayOnly,
                false,
                selectedIndividual,
                "",
                AttendanceAPI.AttendanceAction.MARK);
        // badIndividual is read when the response arrives, after the API has filled it in.
        markAttendance.sessionResponseHandler = request -> attendanceRequestFinished(request, markAttendance.badIndividual);
        markAttendance.execute();
    }

    @Override
    public void getScanResult(String barcodeCode, String barcodeData) {
        if (barcodeCode.equals("00")) {
            previewing = false;
            indvID = barcodeData; // get ID

            BarcodeAttendanceIndividual selectedIndividual = new BarcodeAttendanceIndividual();
            try {
                // For example, text "1234" gives ID 1234, while "12A" throws and is reported as a
                // bad barcode without sending any request.
                selectedIndividual.ID = Integer.parseInt(indvID);
            } catch (NumberFormatException e) {
                badScanResult("Not an Individual Barcode");
                return;
            }

            markAttendanceForIndividual(selectedIndividual);
        } else {
            badScanResult("Not an Individual Barcode");
        }
    }

    public void attendanceRequestFinished(RalbenixSession.ResponseType instruction, boolean badIndividual) {
        if (instruction == RalbenixSession.ResponseType.OK) {
            resultImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.greencheck));
            resultLabel.setText("You have been marked as Attending");
            resultLabel.setVisibility(View.VISIBLE);
            resultImage.setVisibility(View.VISIBLE);
            previewing = false;
            // The previous player is released before a new one is created, so only one MediaPlayer
            // is held at a time.
            if (buttonSound != null) buttonSound.release();
            buttonSound = MediaPlayer.create(getActivity(), R.raw.good);
            buttonSound.start();
            startMatchTimer();
        } else if (badIndividual) {
            this.badScanResult("Not an Individual Barcode");
        } else if (instruction == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
            ((RalbenixApplication) requireActivity().getApplication()).displayError(13);
        } else if (instruction == RalbenixSession.ResponseType.UNKNOWN_ERROR) {
            ((RalbenixApplication) requireActivity().getApplication()).displayError(14);
        }
    }
}
