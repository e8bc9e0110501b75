/*
 * Shows the visitation types fetched from the server and lets the user pick one for the visit held
 * in the hosting reminders activity. Creating the view marks the activity's currentTab as
 * VISITTYPE. Starting the fragment sets the nav bar title and runs a VisitationTypeAPI request
 * that reports back to requestFinished, which binds typeList to the list. A row tap writes that
 * VisitationType into the shared visitOccurrence.visitType, and the None button writes null. Both
 * then pop the back stack.
 */
package com.ralbenix.base.Reminders.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralbenix.base.API.Visitation.VisitationTypeAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoSuper;
import com.ralbenix.base.individuals.visitation.models.VisitationType;
import com.ralbenix.base.individuals.visitation.models.VisitationTypeAdapter;
import com.ralbenix.surancore.API.RalbenixSession;

public class ReminderVisitTypeFragment extends BaseFragment{
	
	/**
	 * Held as a field because requestFinished reads typeList from this same request object.
	 */
	VisitationTypeAPI typeInfo;
	ListView typeListView;
	VisitationType selectedType;
	Button Button_None;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.VISITTYPE;
		View v = inflater.inflate(R.layout.fragment_visitation_types, container, false);
		
		typeListView = (ListView)v.findViewById(R.id.lvVisitationTypes);
		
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
				selectedType = null;
				((RemindersInfoSuper)getActivity()).visitOccurrence.visitType = selectedType;
				
				// The screen below on the back stack picks up visitOccurrence.visitType in its
				// onResume and relabels its type button.
				getFragmentManager().popBackStack();
			}
		});
		
		return v;
	}
	
	@Override
	public void onStart() 
	{
		((RemindersInfoSuper)getActivity()).setNavBar("Visitation Type");

		super.onStart();
		
		// Called on every start, so returning to this fragment refetches the types.
		getTypes();
		
	}
	
	private void getTypes()
	{
		//
		//Request the visitation type list
		//
		typeInfo = new VisitationTypeAPI(getSession());
		typeInfo.sessionResponseHandler = this;
		typeInfo.execute();
	}

	@Override
	public void requestFinished( RalbenixSession.ResponseType result)
	{
		super.requestFinished(result);
		
		// The result can arrive after the fragment is detached, when requireActivity would throw,
		// so it is ignored then.
		if(isAdded())
		{
			//
			//Handle the fetched visitation types
			//
			if (result == RalbenixSession.ResponseType.OK) 
			{
				VisitationTypeAdapter adapter = new VisitationTypeAdapter(getActivity(), R.layout.groups_list_row, typeInfo.typeList);
				typeListView.setAdapter(adapter);
				
				typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> a, final View v, final int position, final long id) 
					{
						// The cast assumes VisitationTypeAdapter hands back VisitationType items.
						selectedType = (VisitationType) typeListView.getItemAtPosition(position);
						((RemindersInfoSuper)requireActivity()).visitOccurrence.visitType = selectedType;
						
						getFragmentManager().popBackStack();
					}
				});
			}
		}
	}
	
}
