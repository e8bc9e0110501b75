/*
 * Shows a church's information HTML in a WebView, or a "No Church Information Available." message
 * when the activity's isCOG check is false. Unlike the other church tabs it extends Fragment
 * directly and makes no request of its own. It reads selectedChurch.churchInfo from the activity's
 * churchViewModel on every resume that has connection info.
 */
package com.ralbenix.base.churches.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.surancore.RalbenixApplication;

public class ChurchInfoFragment extends Fragment {
    //region Variables
    View view;
    TextView nameLabel;
    /**
     * Bound in fragmentSetup, so it stays null until setup has run at least once.
     */
    public WebView webInfo;
    TextView tvNoChurchInfo;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_church_info, container, false);

        return view;
    }

    //region App Overrides
    @Override
    public void onResume(){

        super.onResume();
        // Without connection info, setup never runs and the views stay unbound.
        if(((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {

            fragmentSetup();
        }

    }
    //endregion

    //region Helper Functions
    public void fragmentSetup(){

        requireActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((ChurchInfoSuper)requireActivity()).churchViewModel.currentTab = ChurchInfoSuper.ChurchTabs.INFO;
        // The views are looked up again on every setup, not kept from onCreateView.
        webInfo = view.findViewById(R.id.wvInfo);
        webInfo.setBackgroundColor(Color.TRANSPARENT);

        nameLabel = view.findViewById(R.id.tvName);
        nameLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.name);
        tvNoChurchInfo = view.findViewById(R.id.tvNoInfo);

        // Any activity other than ChurchInfoPhone is cast to ChurchInfoTablet, so it must be one
        // or the cast throws ClassCastException.
        if(requireActivity().getClass() != ChurchInfoPhone.class) {
            nameLabel.setVisibility(View.GONE);
            ((ChurchInfoTablet) requireActivity()).setVisibility();
        }

        loadInfo();
    }

    /**
     * Requires fragmentSetup to have bound webInfo and tvNoChurchInfo first.
     */
    public void loadInfo(){

        ((ChurchInfoSuper)requireActivity()).hideProgressBar();

        // The stored HTML is read up front but used only in the isCOG branch.
        String html = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchInfo;
        if(((ChurchInfoSuper)requireActivity()).isCOG()){

            tvNoChurchInfo.setVisibility(View.INVISIBLE);
            webInfo.setVisibility(View.VISIBLE);

            // style the HTML; relative resources resolve against the app's assets
            html = ((ChurchInfoSuper)requireActivity()).styleHTML(html);
            // The trailing null leaves the WebView without a history URL.
            webInfo.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            // The background is set to transparent again after the content loads.
            webInfo.setBackgroundColor(Color.TRANSPARENT);

        }
        else{

            // INVISIBLE hides the WebView but keeps its space in the layout, unlike GONE.
            webInfo.setVisibility(View.INVISIBLE);
            tvNoChurchInfo.setVisibility(View.VISIBLE);
            tvNoChurchInfo.setText("No Church Information Available.");
        }
    }




    //endregion
}
