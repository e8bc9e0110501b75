/*
 * Event-set selection screen for check-in, plus a dialog for choosing the scanner camera. onResume
 * records "CIEVENTS" as the activity's layout and, when connection info exists, starts a
 * CICOSetAPI request with this fragment as its response handler. An OK result reaches
 * requestFinished, which fills the list in loadSets; tapping a row moves the selected flag to that
 * set. Camera choice lives in the activity's cameraSetting (0 front, 1 back, 2 disabled), which
 * setCameraSettingsTitle maps onto the activity's camera id. eventSet enables the scanner button
 * only when the chosen set scans, barcode scanning is allowed and camera permission is granted.
 */
package com.ralbenix.base.checkin.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.ralbenix.base.API.CICOSetAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.checkin.CheckInPhone;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.customsegment.TabControlButton;
import com.ralbenix.base.models.CICOSet;
import com.ralbenix.base.models.CICOSetAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.lang.ref.WeakReference;

public class CheckInEventsFragment extends BaseFragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public CheckInEventsFragment(){
        //empty
    }

    Button scannerSettings;
    RadioGroup cameraTabs;
    TabControlButton frontTab;
    TabControlButton backTab;
    TabControlButton disabledTab;
    Dialog dialog;
    ProgressBar progressBar;
    StickyListHeadersListView setList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ((CheckInSuper)requireActivity()).gettingEventList = false;
        ((CheckInSuper)requireActivity()).invalidateOptionsMenu();
        View view = inflater.inflate(R.layout.fragment_checkin_event_select, container, false);
        setList = view.findViewById(R.id.lvEvents);
        scannerSettings = view.findViewById(R.id.bScannerSettings);
        progressBar = view.findViewById(R.id.pbSpinner);
        // The spinner stays visible until loadSets hides it after a successful response.
        progressBar.setVisibility(View.VISIBLE);

        // Scanner Dialog Setup
        dialog = new Dialog(requireActivity());
        // The dialog is built once per view and reused on every tap; all three tabs start visible
        // and setScannerOption may hide those for missing cameras.
        dialog.setContentView(R.layout.dialog_camera_setting);
        dialog.setTitle("Select Scanner");
        cameraTabs = dialog.findViewById(R.id.cameraTabs);
        frontTab = dialog.findViewById(R.id.rFront);
        backTab = dialog.findViewById(R.id.rBack);
        disabledTab = dialog.findViewById(R.id.rDisable);
        frontTab.setVisibility(View.VISIBLE);
        backTab.setVisibility(View.VISIBLE);
        disabledTab.setVisibility(View.VISIBLE);
        // Stays disabled until eventSet finds that the selected set can scan.
        scannerSettings.setEnabled(false);

        ((CheckInSuper)requireActivity()).loadCameraInformation();
        // Order matters: setScannerOption picks the default cameraSetting first, then
        // setScannerSettings checks the matching tab and updates the title from it.
        setScannerOption();
        setScannerSettings();
        scannerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only on a tap, so setChecked calls made in
                // setScannerSettings before the first tap do not dismiss the dialog or rewrite the
                // title.
                cameraTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Maps the chosen radio button onto cameraSetting 0, 1 or 2;
                        // setCameraSettingsTitle then turns that into a camera id and a button
                        // label.
                        if (checkedId == R.id.rFront) {
                            ((CheckInSuper) requireActivity()).cameraSetting = 0;
                        } else if (checkedId == R.id.rBack) {
                            ((CheckInSuper) requireActivity()).cameraSetting = 1;
                        } else if (checkedId == R.id.rDisable) {
                            ((CheckInSuper) requireActivity()).cameraSetting = 2;
                        }
                        setCameraSettingsTitle();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        ((CheckInSuper)requireActivity()).layout = "CIEVENTS";
        super.onResume();

        // Event sets are fetched only when connection info exists; otherwise the spinner shown
        // above stays up.
        if(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo() != null){
            fragmentSetup();
        }
    }

    public void fragmentSetup(){
        // The phone activity checks connection info again before fetching, while every other
        // activity fetches directly.
        if(requireActivity().getClass() == CheckInPhone.class){
            if(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo() != null) {
                getEventSets();
            }
        } else {
            getEventSets();
        }
    }

    void getEventSets(){
        progressBar.setVisibility(View.VISIBLE);
        ((CheckInSuper)requireActivity()).eventSetInfo2 = new CICOSetAPI(new WeakReference<>(getContext()), getSession());
        ((CheckInSuper)requireActivity()).eventSetInfo2.sessionResponseHandler = this;
        ((CheckInSuper)requireActivity()).eventSetInfo2.execute();
    }

    public void loadSets(){
        progressBar.setVisibility(View.INVISIBLE);
        ((CheckInSuper)requireActivity()).adapter2 = new CICOSetAdapter(requireActivity(), R.layout.groups_list_row, ((CheckInSuper)requireActivity()).eventSetInfo2.eventNames);
        setList.setAdapter(((CheckInSuper)requireActivity()).adapter2);
        setList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ((CheckInSuper)requireActivity()).gettingEventList = false;
                ((CheckInSuper)requireActivity()).invalidateOptionsMenu();
                // Only one set carries the selected flag: the previous one is cleared before the
                // tapped one is flagged, and notifyDataSetChanged redraws both rows.
                if(((CheckInSuper)requireActivity()).selectedSet != null){
                    ((CheckInSuper)requireActivity()).selectedSet.selected = false;
                }
                ((CheckInSuper)requireActivity()).selectedSet = (CICOSet) setList.getItemAtPosition(position);
                ((CheckInSuper)requireActivity()).selectedSet.selected = true;
                // Disabled on every new selection; eventSet is the method that can enable it
                // again.
                scannerSettings.setEnabled(false);
                ((CheckInSuper)requireActivity()).selectedSet.setEvents();
                ((CheckInSuper)requireActivity()).adapter2.notifyDataSetChanged();
            }
        });
    }

    private void setCameraSettingsTitle(){
        // Starts from the current label, so a cameraSetting outside 0 to 2 leaves the label and
        // camera id unchanged, though setCameraDirection is still called.
        String cameraSetting = (String)scannerSettings.getText();
        // Note the crossed mapping: setting 0 (front) gives camera id 1, setting 1 (back) gives id
        // 0, and setting 2 (disabled) gives -1.
        if(((CheckInSuper)getActivity()).cameraSetting == 0){
            ((BaseActivity)getActivity()).currentCameraId = 1;
            cameraSetting = "Scanner Settings: Front Camera";
        } else if(((CheckInSuper)getActivity()).cameraSetting == 1){
            ((BaseActivity)getActivity()).currentCameraId = 0;
            cameraSetting = "Scanner Settings: Back Camera";
        } else if(((CheckInSuper)getActivity()).cameraSetting == 2){
            ((BaseActivity)getActivity()).currentCameraId = -1;
            cameraSetting = "Scanner Settings: Disabled";
        }
        ((BaseActivity)getActivity()).setCameraDirection();
        scannerSettings.setText(cameraSetting);
    }

    public void eventSet(){
        boolean permission = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
        // All three conditions must hold; if any fails, scanning is forced to disabled.
        if(((CheckInSuper)getActivity()).selectedSet.hasScan && ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().checkInCanScanBarcode && permission){
            // setScannerOption resets cameraSetting to the device default, replacing any earlier
            // choice from the dialog.
            setScannerOption();
            scannerSettings.setEnabled(true);
        }else{
            ((CheckInSuper)getActivity()).cameraSetting = 2;
            scannerSettings.setEnabled(false);
        }
        setScannerSettings();
    }

    private void setScannerOption(){
        // Without connection info, cameraSetting and tab visibility are left as they were.
        if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null){
            if(!((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().checkInCanScanBarcode){
                ((CheckInSuper)getActivity()).cameraSetting = 2;
            }else{
                // Tablets default to the front camera and other devices to the back one; missing
                // cameras then override this. For example, a tablet without a front camera starts
                // at 0 and ends at 1 with the front tab hidden.
                if(((RalbenixApplication)getActivity().getApplication()).getTablet()){
                    ((CheckInSuper)getActivity()).cameraSetting = 0;
                }else{
                    ((CheckInSuper)getActivity()).cameraSetting = 1;
                }
                //hide scanner settings for devices lacking cameras
                if(!((BaseApplication)getActivity().getApplication()).hasFrontCamera && !((BaseApplication)getActivity().getApplication()).hasBackCamera){
                    frontTab.setVisibility(View.GONE);
                    backTab.setVisibility(View.GONE);
                    ((CheckInSuper)getActivity()).cameraSetting = 2;
                }else if(!((BaseApplication)getActivity().getApplication()).hasFrontCamera){
                    frontTab.setVisibility(View.GONE);
                    ((CheckInSuper)getActivity()).cameraSetting = 1;
                }else if(!((BaseApplication)getActivity().getApplication()).hasBackCamera){
                    backTab.setVisibility(View.GONE);
                    ((CheckInSuper)getActivity()).cameraSetting = 0;
                }
            }
        }
    }

    private void setScannerSettings(){
        // A value outside 0 to 2 checks no tab, but the title is still refreshed.
        switch (((CheckInSuper)getActivity()).cameraSetting){
            case 0:
                frontTab.setChecked(true);
                break;
            case 1:
                backTab.setChecked(true);
                break;
            case 2:
                disabledTab.setChecked(true);
                break;
        }
        setCameraSettingsTitle();
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // isAdded guards against a response that arrives after the fragment has detached, when
        // requireActivity would throw; non-OK responses leave the spinner showing.
        if (isAdded() && responseType == RalbenixSession.ResponseType.OK) {
            loadSets();
        }
    }
}
