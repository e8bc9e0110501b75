/*
 * Shows one individual's attendance table, held as HTML in the hosting activity's view model,
 * inside a transparent WebView. On each resume where the application has connection info,
 * fragmentSetup marks the attendance tab as current, fills or hides the name label and calls
 * loadAttendance, which styles the HTML through the activity and loads it.
 */
package com.ralbenix.base.individuals;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.API.IndividualInfoAPI;
import com.ralbenix.base.R;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.RalbenixApplication;

public class IndividualAttendanceFragment extends Fragment {
    //Views
    public WebView webInfo;
    ProgressBar progressBar;
    TextView nameLabel;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_individual_attendance, container, false);
        progressBar = view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.VISIBLE);
        webInfo = view.findViewById(R.id.wvAttendance);
        // Colour value 0 is fully transparent, so the layout background shows through the page.
        webInfo.setBackgroundColor(0);
        nameLabel = view.findViewById(R.id.tvName);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown again on each resume and hidden only once loadAttendance finds
        // data; without connection info setup is skipped and the spinner stays up.
        progressBar.setVisibility(View.VISIBLE);
        if(getConnectionInfo()!=null){
            fragmentSetup();
        }
    }

    public MobileProvisionAPI getConnectionInfo() {
        return ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo();
    }

    public void fragmentSetup() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper)(getActivity())).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.ATTENDANCE;
        IndividualInfoAPI info = ((IndividualInfoSuper)(getActivity())).individualInfoViewModel.individualInfo;
        if(info!=null && info.indv !=null){
            nameLabel.setText(((IndividualInfoSuper)(getActivity())).individualInfoViewModel.individualInfo.indv.fullName);
        }
        else{
            nameLabel.setText("");
        }
        // Non-phone hosts are cast to IndividualInfoTablet; the name label is removed from the
        // layout and the tablet activity adjusts its own views.
        if(getActivity().getClass()!=IndividualInfoPhone.class){
            nameLabel.setVisibility(View.GONE);
            ((IndividualInfoTablet)getActivity()).setVisibility();
        }
        loadAttendance();
    }

    private void loadAttendance() {
        // When the individual or its info is missing, nothing is loaded and the spinner keeps
        // showing.
        if(((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo!=null
                && ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv !=null) {
            progressBar.setVisibility(View.INVISIBLE);
            String unencoded_html = ((IndividualInfoSuper) requireActivity()).styleHTML(((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv.attendanceTable);
            // Passing the page as base64 keeps characters such as '#' or '%' in the table from
            // being read as URL syntax by loadData.
            String encoded_html = Base64.encodeToString(unencoded_html.getBytes(), Base64.NO_PADDING);
            webInfo.loadData(encoded_html, "text/html", "base64");
            webInfo.setBackgroundColor(0);

        }
    }

}
