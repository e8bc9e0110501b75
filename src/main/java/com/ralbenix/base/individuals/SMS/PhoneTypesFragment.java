/*
 * Shows a list of phone contact types and hands the chosen type's name, or "All" from a button, to
 * the host activity's goToSMS. On each resume it binds the views and then takes one of two paths.
 * If the activity's phoneTypesForSMS cache holds a list, it shows that list directly. Otherwise it
 * starts a ContactTypesAPI request, and requestFinished later stores the result in the cache and
 * fills the list. The host must be an IndividualInfoSuper; when it is exactly IndividualInfoPhone,
 * the fragment also switches the navigation bar to Back and records its tab in the view model.
 */
package com.ralbenix.base.individuals.SMS;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.ContactTypesAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.Contacts.model.ContactType;
import com.ralbenix.base.individuals.Contacts.model.ContactTypeAdapter;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.List;

public class PhoneTypesFragment extends BaseFragment {

	/**
	 * Root view inflated in onCreateView; fragmentSetup finds its widgets here, so setup must run
	 * after onCreateView.
	 */
	View view;

	ListView lvPhoneTypes;
	ProgressBar pbSpinner;
	Button btnAll;

	/**
	 * Kept as a field so loadPhoneTypes can read contactTypeList once requestFinished reports
	 * success.
	 */
	ContactTypesAPI phoneTypesInfo;
	ContactTypeAdapter adapter;
	
	public PhoneTypesFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_phone_types, container,
				false);
		return view;
	}
	
	@Override
    public void onResume() {
	    super.onResume();
		// The setup code casts getActivity(), so it only runs while the fragment is attached.
		if(isAdded())
			fragmentSetup();
	}
	
	/**
	 * Runs on every resume, so the views are looked up and the button listener is set again each
	 * time.
	 */
	public void fragmentSetup() {
		pbSpinner = (ProgressBar) view.findViewById(R.id.pb_spinner);
		lvPhoneTypes = (ListView) view.findViewById(R.id.lv_phone_types);
		
		btnAll = (Button)view.findViewById(R.id.btnAll);
		
		btnAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	((IndividualInfoSuper)getActivity()).goToSMS("All");
            }
        });
		
		// A null cache means no list has been fetched yet; once loadPhoneTypes fills it, later
		// resumes skip the network request.
		if(((IndividualInfoSuper)getActivity()).phoneTypesForSMS == null) {
			getPhoneTypes();
		}
		else
			loadPhoneTypesDirectly(((IndividualInfoSuper)getActivity()).phoneTypesForSMS);
		
		// Exact class comparison, so a subclass of IndividualInfoPhone would not take this branch.
		if(getActivity().getClass() == IndividualInfoPhone.class){	
			((IndividualInfoSuper)getActivity()).needsNavigationDrawer = false;
			((IndividualInfoPhone)getActivity()).setNavBar("Back");
			((IndividualInfoPhone)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVPHONETYPE;
		}
	}


	private void getPhoneTypes(){
		// The spinner stays visible until showPhoneTypes or a failed requestFinished hides it.
		pbSpinner.setVisibility(View.VISIBLE);
		phoneTypesInfo = new ContactTypesAPI(getSession(), ContactTypesAPI.Type.PHONE, false);
		// Registering this fragment routes the API result to requestFinished.
		phoneTypesInfo.sessionResponseHandler = this;
		phoneTypesInfo.execute();
	}
	
	/**
	 * Called only after an OK response; it caches the fetched list on the activity for later
	 * resumes, then shows it.
	 */
	private void loadPhoneTypes() {
		((IndividualInfoSuper)getActivity()).phoneTypesForSMS = phoneTypesInfo.contactTypeList;
		if(isAdded()) {
			showPhoneTypes(getActivity(), phoneTypesInfo.contactTypeList);
			Log.d("Number of Phone Types", "Number of Phone Types:" + phoneTypesInfo.contactTypeList.size());
		}
	}
	
	private void loadPhoneTypesDirectly(List<ContactType> phoneTypes) {
		if(isAdded()) {
			showPhoneTypes(getActivity(), phoneTypes);
		}
	}
	
	/**
	 * Shared by the cached and the fetched path; it hides the spinner and builds a new adapter
	 * each call.
	 */
	private void showPhoneTypes(FragmentActivity currentActivity, List<ContactType> phoneTypeList){
		pbSpinner.setVisibility(View.INVISIBLE);
		adapter = new ContactTypeAdapter(getActivity(), R.layout.groups_list_row, phoneTypeList);
		lvPhoneTypes.setAdapter(adapter);
		lvPhoneTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View
                    view, int position, long l) {
               setRecord(position);
            }
        });
	}
	
	private void setRecord(int position){
		// The name comes from the list view's item at the tapped position, so it matches the row
		// shown; tapping row 2 sends that row's type name to goToSMS.
		String selectedType = ((ContactType) lvPhoneTypes.getItemAtPosition(position)).name;
		((IndividualInfoSuper)getActivity()).goToSMS(selectedType);
		}
	
	// Response from async task
	@Override
	public void requestFinished(RalbenixSession.ResponseType responseCode) {
		super.requestFinished(responseCode);
		// On any non-OK code the spinner is hidden and no list is shown, with no retry.
		if (isAdded() && responseCode == RalbenixSession.ResponseType.OK)
			loadPhoneTypes();
		else if (isAdded())
			pbSpinner.setVisibility(View.INVISIBLE);
	}
	
	
}
