/*
 * Shows a list of staff fetched from the server and lets the user pick one for the visit being
 * edited in the hosting reminders activity. Each time the fragment starts, it sets the nav bar
 * title and starts a StaffAPI request with itself as the response handler. requestFinished then
 * fills the list from that request's indvStaff. Tapping a row stores that Staff in the activity's
 * shared visitOccurrence.staff, and the None button stores null there. Either way the back stack
 * is popped so the previous screen can read the choice.
 */
package com.ralbenix.base.Reminders.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralbenix.base.API.StaffAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoSuper;
import com.ralbenix.base.individuals.visitation.models.Staff;
import com.ralbenix.base.individuals.visitation.models.StaffAdapter;
import com.ralbenix.surancore.API.RalbenixSession;

public class ReminderVisitStaffFragment extends BaseFragment{
	
	/**
	 * Kept as a field so requestFinished can read the fetched list from the same request object
	 * that getStaff started.
	 */
	StaffAPI staffInfo;
	ListView staffListView;
	Staff selectedStaff;
	Button Button_None;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_visitation_staff, container, false);
		
		staffListView = (ListView)v.findViewById(R.id.lvVisitationStaff);
		
		//
		//Clear selections button
		//
		Button_None = (Button)v.findViewById(R.id.bNone);
		Button_None.setOnClickListener(new android.view.View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				//
				//Clear any pre-defined record values
				//
				selectedStaff = null;
				((RemindersInfoSuper)requireActivity()).visitOccurrence.staff = selectedStaff;
				
				// Popping returns to the screen that pushed this list, whose onResume reads
				// visitOccurrence.staff to relabel its staff button.
				getFragmentManager().popBackStack();
			}
		});
		
		return v;
	}
	
	@Override
	public void onStart() 
	{
		((RemindersInfoSuper)requireActivity()).setNavBar("Staff");

		super.onStart();
		
		// Runs on every start, so coming back to this fragment fetches the list again.
		getStaff();
		
	}
	
	private void getStaff()
	{
		//
		//Request the staff list
		//
		staffInfo = new StaffAPI(getSession());
		staffInfo.sessionResponseHandler = this;
		staffInfo.execute();
	}

	@Override
	public void requestFinished( RalbenixSession.ResponseType result)
	{
		super.requestFinished(result);

		//
		//Handle the fetched Staff list
		//
		if(isAdded())
		{
			// On any other response type the list stays empty and rows get no click listener.
			if (result == RalbenixSession.ResponseType.OK) 
			{
				StaffAdapter adapter = new StaffAdapter(requireActivity(), R.layout.groups_list_row, staffInfo.indvStaff);
				staffListView.setAdapter(adapter);
				
				staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> a, final View v, final int position, final long id) 
					{
						// The cast relies on StaffAdapter returning Staff objects from
						// getItemAtPosition.
						selectedStaff = (Staff) staffListView.getItemAtPosition(position);
						((RemindersInfoSuper)requireActivity()).visitOccurrence.staff = selectedStaff;
						
						getFragmentManager().popBackStack();

					}
				});
			}
		}
	}
	
}
