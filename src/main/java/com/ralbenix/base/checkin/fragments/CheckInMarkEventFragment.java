/*
 * Lets the user pick which event of the selected set the current individual is checked into. Each
 * onResume tags the layout, shows the individual's name and photo, and, when connection info
 * exists, calls loadEvents. loadEvents first marks the events the individual is already in, then
 * binds the set's events to the list. Tapping an event the individual is not already in either
 * confirms check-in at once through the activity, when the event skips pre-selection, or loads the
 * event's groups and, on tablets, opens the mark-group screen.
 */
package com.ralbenix.base.checkin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.models.CICOEvents;
import com.ralbenix.base.models.CICOEventsAdapter;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.List;

public class CheckInMarkEventFragment extends Fragment {

	ListView eventList;
	TextView nameLabel;
	ImageView profileImage;
	/**
	 * Position of the last tapped row, or -1 when none. It is used to clear that row's selected
	 * flag on the next tap and is reset to -1 on every resume.
	 */
	int currEventSelected = -1;
	public CICOEventsAdapter eventAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_checkin_mark_event_list, container, false);
		eventList = (ListView) view.findViewById(R.id.lvEvents);
		nameLabel = (TextView) view.findViewById(R.id.tvName);
		profileImage = (ImageView) view.findViewById(R.id.imgPhoto);
		
        return view;
	}

	public void onResume() {
		((CheckInSuper) getActivity()).layout = "CIMARKEVENT";
		nameLabel.setText("Choose the event to check " + ((CheckInSuper) getActivity()).selectedIndividual.name + " into.");
		super.onResume();
		// Events are bound only when the application has connection info.
		if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null)
			fragmentSetup();
		currEventSelected = -1;
		
		// Uses the default image when there is no photo record, no photo in it, or its first photo
		// has no bitmap.
		if (((CheckInSuper) this.getActivity()).selectedIndividual.photo != null && !((CheckInSuper) this.getActivity()).selectedIndividual.photo.indvPhotos.isEmpty() && ((CheckInSuper) this.getActivity()).selectedIndividual.photo.indvPhotos.get(0).indvPhoto != null) {

			profileImage.setImageBitmap(((CheckInSuper) this.getActivity()).selectedIndividual.photo.indvPhotos.get(0).indvPhoto);
		} else {
			profileImage.setImageBitmap(((CheckInSuper) getActivity()).defaultIndividualImage);
		}

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Cancel");
	}

	public void fragmentSetup() {
		// Prevent the keyboard from auto-bringing up the first field
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		loadEvents();

	}

	/**
	 * Resets alreadyCheckedIn and checkedInClass on every event of the set. Then, for each id in
	 * the individual's checkedInEvents, it marks the event with that id and copies the class name
	 * at the same index. Example: checkedInEvents [7, 9] with class names [A, B] marks event 9
	 * with class B.
	 */
	private void isIndividualCheckedIn() {
		List<Integer> checkedInEvents = ((CheckInSuper) getActivity()).selectedIndividual.checkedInEvents;
		List<CICOEvents> eventListLocal = ((CheckInSuper) getActivity()).selectedSet.events.eventNames;
		for (int i = 0; i < eventListLocal.size(); i++) {
			((CICOEvents) ((CheckInSuper) getActivity()).selectedSet.events.eventNames
					.get(i)).alreadyCheckedIn = false;
			((CICOEvents) ((CheckInSuper) getActivity()).selectedSet.events.eventNames
					.get(i)).checkedInClass = "";
		}
		// Every id is compared with every event, so several events sharing an id would all be
		// marked.
		for (int j = 0; j < checkedInEvents.size(); j++) {
			for (int i = 0; i < eventListLocal.size(); i++) {
				int checkInID = checkedInEvents.get(j);
				CICOEvents event = ((CICOEvents) ((CheckInSuper) getActivity()).selectedSet.events.eventNames
						.get(i));
				if (event.id == checkInID) {
					((CICOEvents) ((CheckInSuper) getActivity()).selectedSet.events.eventNames
							.get(i)).alreadyCheckedIn = true;
					// checkedInClassesNames runs parallel to checkedInEvents.
					event.checkedInClass = ((CheckInSuper) getActivity()).selectedIndividual.checkedInClassesNames.get(j);
				}
			}
		}
	}

	public void loadEvents() {
		isIndividualCheckedIn();

		// The adapter uses the set's eventNames list itself, so flags changed on those objects
		// show after notifyDataSetChanged.
		eventAdapter = new CICOEventsAdapter(
				getActivity(), R.layout.simple_detail_list_row,
				((CheckInSuper) getActivity()).selectedSet.events.eventNames);

		eventList.setAdapter(eventAdapter);

		// Detect selection
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Clears the previous row's flag so only one event shows as selected.
				if (currEventSelected != -1) {
					((CICOEvents) eventList.getItemAtPosition(currEventSelected)).selected = false;
				}
				// The position and selectedEvent are recorded even for an event the individual is
				// already in; such a tap does nothing further.
				currEventSelected = position;
				((CheckInSuper) getActivity()).selectedEvent = (CICOEvents) eventList
						.getItemAtPosition(position);

				if (((CheckInSuper) getActivity()).selectedEvent.alreadyCheckedIn){
				} else {
					((CheckInSuper) getActivity()).selectedEvent.selected = true;
					// When the event skips pre-selection, the individual is marked pending, the
					// activity picks the preferred class in this event and goes straight to
					// confirmation without showing groups.
					if (((CheckInSuper) getActivity()).selectedEvent.skipPreSelect){
						((CheckInSuper) getActivity()).checkingInIndividuals = true;
						((CheckInSuper) getActivity()).selectedIndividual.isPending = true;

						eventAdapter.notifyDataSetChanged();

						((CheckInSuper) getActivity()).selectPreferredClassInEvent();
						((CheckInSuper) getActivity()).confirmCheckIn();
					}
					else {
						((CheckInSuper) getActivity()).selectedEvent.groups = null;
						((CheckInSuper) getActivity()).selectedGroup = null;
						((CheckInSuper) getActivity()).selectedEvent.setGroups();

						// groups and selectedGroup were cleared before setGroups, so no earlier
						// group choice carries over to this event.
						eventAdapter.notifyDataSetChanged();

						((CheckInSuper) getActivity()).checkingInIndividuals = true;

						((CheckInSuper) getActivity()).invalidateOptionsMenu();

						// On the phone the class screen comes from loadedGroupList once the groups load.
						if (((CheckInSuper) getActivity()).usingTablet)
							((CheckInSuper) getActivity()).goToMarkGroup();
					}
				}
			}
		});
		// Every event's selected flag is cleared on each load, so picks made for an earlier
		// individual do not show.
		for (int i = 0; i < eventList.getCount(); i++) {
			((CICOEvents) eventList.getItemAtPosition(i)).selected = false;
		}
		eventAdapter.notifyDataSetChanged();
	}
}
