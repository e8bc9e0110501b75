/*
 * Shows an individual's contribution table, an HTML fragment held in the host activity's view
 * model, inside a WebView with a name label above it. onCreateView finds the views and shows a
 * spinner. Each onResume calls fragmentSetup when the application has connection info.
 * fragmentSetup marks the contributions tab as current, fills in the name, hides the label on
 * non-phone hosts, and calls loadContributions. That method wraps the table in a style sheet sized
 * for tablet or phone, Base64-encodes it and loads it into the WebView.
 */
package com.ralbenix.base.individuals.contributions;

import android.graphics.Color;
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

import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.surancore.RalbenixApplication;

public class ContributionsFragment extends Fragment {

	View view;
	public WebView webInfo;
	ProgressBar progressBar;
	TextView nameLabel;
	
	public ContributionsFragment() {
        // Empty constructor required for fragment subclasses
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  

	    view = inflater.inflate(R.layout.fragment_individual_contributions, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.pbSpinner);
		progressBar.setVisibility(View.VISIBLE);

		webInfo = (WebView) view.findViewById(R.id.wvInfo);
		// A transparent background lets the layout behind the WebView show through; it is set
		// again after each load.
		webInfo.setBackgroundColor(Color.TRANSPARENT);

		nameLabel = (TextView) view.findViewById(R.id.tvName);
		
	    return view;  
	}
	
	@Override
    public void onResume() {
	    super.onResume();
		// The spinner is shown on every resume; without connection info fragmentSetup does not
		// run, so it stays visible.
		progressBar.setVisibility(View.VISIBLE);
		if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null) {
			fragmentSetup();
		}
	}
	
	public void fragmentSetup() {
		// Keeps the soft keyboard hidden while this tab is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		((IndividualInfoSuper)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTRIBUTIONS;
		// Both the info object and its indv must be non-null before fullName is read; otherwise
		// the label keeps its previous text.
		if(((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo != null && ((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo.indv != null)
			nameLabel.setText(((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo.indv.fullName);


		// Any host that is not exactly IndividualInfoPhone is treated as an IndividualInfoTablet
		// and cast to it.
		if(getActivity().getClass() != IndividualInfoPhone.class){
			nameLabel.setVisibility(View.GONE);
			((IndividualInfoTablet)getActivity()).setVisibility();
		}
		loadContributions();
	}


	/**
	 * The two style sheets differ only in body font size: 16pt on tablets, 14pt on phones. The
	 * input is placed into the body unchanged, and a null input becomes the text "null" through
	 * string concatenation.
	 */
	public String styleVisitationHTML(String currentHTML) {
        String listdetail = "";

		boolean tablet = ((RalbenixApplication) getActivity().getApplication()).getTablet();

		if(tablet)
			listdetail = "<style type=\"text/css\">body {font-family:helvetica; font-size:16pt; font-weight:900; color:#FFFFFF; margin-bottom:4px;} .table_row_superclass {background-color:#696969} thead * {font-weight: 900; padding:15px} table {width:100%; border-collapse:collapse} td {padding:4px; margin:0px; text-align:center} table,th, td {border: 1px solid white;} .noattendance {font-style:italic; text-align:center;padding-top:250px}</style>";
		else
			listdetail = "<style type=\"text/css\">body {font-family:helvetica; font-size:14pt; font-weight:900; color:#FFFFFF; margin-bottom:4px;} .table_row_superclass {background-color:#696969} thead * {font-weight: 900; padding:15px} table {width:100%; border-collapse:collapse} td {padding:4px; margin:0px; text-align:center} table,th, td {border: 1px solid white;} .noattendance {font-style:italic; text-align:center;padding-top:250px}</style>";

		return
            "<head>" +
                listdetail +
            "</head>" +
                "<body>" + currentHTML + "</body>";
	}

	public void loadContributions() {
		// The spinner is hidden before the null checks, so it disappears even when there is
		// nothing to load.
		progressBar.setVisibility(View.INVISIBLE);
		if(((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo != null && ((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo.indv != null) {
			byte[] data;

			// getBytes() with no argument uses the platform default charset.
			data = styleVisitationHTML(((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.contributionTable).getBytes();

			// Base64 with the "base64" encoding argument lets the WebView read the HTML without
			// treating characters such as '#' or '%' as URL syntax; NO_PADDING drops trailing '='
			// characters.
			String base64 = Base64.encodeToString(data, Base64.NO_PADDING);
			webInfo.loadData(base64, "text/html", "base64");
			webInfo.setBackgroundColor(Color.TRANSPARENT);
		}
	}

}
