/*
 * Shows the host activity's reminders in a sticky-header list, filtered by one of four periods
 * chosen with a radio group: today, this week, this month or overdue. The host must be a
 * RemindersInfoSuper. The fragment reads the selected period from it in onCreate and writes it
 * back whenever the user switches. On resume, if the application has connection info,
 * fragmentSetup prepares the controls and getReminders starts a RemindersAPI and a
 * RemindersOverdueAPI request, both reporting to this fragment. requestFinished then calls
 * loadReminders, which builds one adapter per period from the two request objects and re-enables
 * the period buttons. Tapping a row either opens an individual's details or switches the host to
 * its visitation tab.
 */
package com.ralbenix.base.Reminders.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.RemindersAPI;
import com.ralbenix.base.API.RemindersOverdueAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoSuper;
import com.ralbenix.base.Reminders.models.Reminders;
import com.ralbenix.base.Reminders.models.RemindersAdapter;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class ReminderListFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

	// *********** Layout Containers *****************************************
	StickyListHeadersListView reminderList;
	ProgressBar progressBar;
	RadioGroup timeSpanGroup;
	TextView noReminders;
	/**
	 * The root view is kept so that fragmentSetup, called from onResume, can look up the spinner,
	 * radio group and empty-message text after onCreateView.
	 */
	View view;

	// *********** Internal Objects ******************************************
	RemindersAdapter adapterRemindersToday;
	/**
	 * These adapters are built in loadReminders and stay null until the first successful load,
	 * which onCheckedChanged checks before switching.
	 */
	RemindersAdapter adapterRemindersThisWeek;
	RemindersAdapter adapterRemindersThisMonth;
	RemindersAdapter adapterRemindersOverdue;
	RemindersAPI remindersAPI;
	RemindersOverdueAPI overdueRemindersAPI;
	/**
	 * Period code: 0 today, 1 this week, 2 this month, 3 overdue. fragmentSetup maps any value
	 * other than 0 to 2 to the overdue button, while loadReminders and the row click handler fall
	 * back to today.
	 */
	int reminderDateRange;

	// ************* Primary Lifecycle Methods ******************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// *** Initialize internal objects

		RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) getActivity();
		// The period is taken from the host, so a recreated fragment reopens on the period last
		// chosen through onCheckedChanged.
		reminderDateRange = remindersInfoSuper.reminderDateRange;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_reminder_list,
				container, false);
		reminderList = (StickyListHeadersListView) view
				.findViewById(R.id.lvReminders);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		RalbenixApplication app = (RalbenixApplication) getActivity()
				.getApplication();
		// Without connection info nothing is set up or fetched on this resume, and the list keeps
		// whatever adapter it had.
		if(app.getConnectionInfo() != null) {
			fragmentSetup();
		}
	}

	// ************* Reminder List Methods ****************************************
	
	public void fragmentSetup() {
		
		// *** Configure parent container elements ***
		
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.REMINDERS;
		
		progressBar = (ProgressBar) view.findViewById(R.id.pbSpinner);
		// The spinner stays visible until requestFinished or loadReminders hides it.
		progressBar.setVisibility(View.VISIBLE);

		// *** Initialize Date Period toggle (Today, This Week, This Month, Overdue) ***
		
		timeSpanGroup = (RadioGroup) view.findViewById(R.id.rgDatePeriod);

		// Only the current period's button is enabled while fetching, so the user cannot switch to
		// a period whose adapter has not been built yet; loadReminders re-enables all four. The
		// listener is attached after check(), so the first setup does not run onCheckedChanged.
		if (reminderDateRange == 0) {
			timeSpanGroup.check(R.id.rbToday);
			timeSpanGroup.getChildAt(0).setEnabled(true);
			timeSpanGroup.getChildAt(1).setEnabled(false);
			timeSpanGroup.getChildAt(2).setEnabled(false);
			timeSpanGroup.getChildAt(3).setEnabled(false);
			timeSpanGroup.setOnCheckedChangeListener(this);
		} else if (reminderDateRange == 1) {
			timeSpanGroup.check(R.id.rbThisWeek);
			timeSpanGroup.getChildAt(1).setEnabled(true);
			timeSpanGroup.getChildAt(0).setEnabled(false);
			timeSpanGroup.getChildAt(2).setEnabled(false);
			timeSpanGroup.getChildAt(3).setEnabled(false);
			timeSpanGroup.setOnCheckedChangeListener(this);
		} else if (reminderDateRange == 2) {
			timeSpanGroup.check(R.id.rbThisMonth);
			timeSpanGroup.getChildAt(2).setEnabled(true);
			timeSpanGroup.getChildAt(0).setEnabled(false);
			timeSpanGroup.getChildAt(1).setEnabled(false);
			timeSpanGroup.getChildAt(3).setEnabled(false);
			timeSpanGroup.setOnCheckedChangeListener(this);
		} else {
			timeSpanGroup.check(R.id.rbOverdue);
			timeSpanGroup.getChildAt(3).setEnabled(true);
			timeSpanGroup.getChildAt(0).setEnabled(false);
			timeSpanGroup.getChildAt(1).setEnabled(false);
			timeSpanGroup.getChildAt(2).setEnabled(false);
			timeSpanGroup.setOnCheckedChangeListener(this);
		}

		// *** Prepare for Reminder API fetch ***
		
		noReminders = (TextView) view.findViewById(R.id.tvNoReminders);
		// The message stays hidden until setNoReminderVisibility can compare the selected period's
		// list size after loading.
		noReminders.setVisibility(View.INVISIBLE);

		((RemindersInfoSuper)getActivity()).needsNavigationDrawer = false;
		((RemindersInfoSuper)getActivity()).setNavBar("Reminders");
		
		getReminders();

	}

	/**
	 * Both requests are started every time, with the selected period's request first. Both use
	 * this fragment as handler, and loadReminders reads lists from both objects whichever period
	 * is shown.
	 */
	public void getReminders() {
		
		// Start the fetch for the currently selected period first
		
		if (reminderDateRange == 3) {
			// For the overdue period, its request is started before the general one.
			overdueRemindersAPI = new RemindersOverdueAPI(getSession());
			overdueRemindersAPI.sessionResponseHandler = this;
			overdueRemindersAPI.execute();	
			
			remindersAPI = new RemindersAPI(getSession());
			remindersAPI.sessionResponseHandler = this;
			remindersAPI.execute();			
		} else {
			remindersAPI = new RemindersAPI(getSession());
			remindersAPI.sessionResponseHandler = this;
			remindersAPI.execute();

			overdueRemindersAPI = new RemindersOverdueAPI(getSession());
			overdueRemindersAPI.sessionResponseHandler = this;
			overdueRemindersAPI.execute();			
		}

	}

	/**
	 * All four adapters are replaced with new ones over the current request lists, then the one
	 * for the current period is shown and the empty message is set from that period's list size.
	 * For example, with reminderDateRange 2 the month adapter is shown, and the message appears
	 * only if remindersThisMonth is empty.
	 */
	public void loadReminders() {
		progressBar.setVisibility(View.INVISIBLE);

		FragmentActivity activity = getActivity();
		// The activity can be gone by the time a response arrives, and the adapters need it as
		// their context.
		if (activity != null) {
	
			adapterRemindersToday = new RemindersAdapter(activity,
					R.layout.image_simple_list_row, remindersAPI.remindersToday);
			adapterRemindersThisWeek = new RemindersAdapter(activity,
					R.layout.image_simple_list_row, remindersAPI.remindersThisWeek);
			adapterRemindersThisMonth = new RemindersAdapter(activity,
					R.layout.image_simple_list_row, remindersAPI.remindersThisMonth);
			adapterRemindersOverdue = new RemindersAdapter(activity, 
					R.layout.image_simple_list_row, overdueRemindersAPI.overdueReminders);
			
			if (reminderDateRange == 1) {
				reminderList.setAdapter(adapterRemindersThisWeek);
				setNoReminderVisibility(1);
			} else if (reminderDateRange == 2) {
				reminderList.setAdapter(adapterRemindersThisMonth);
				setNoReminderVisibility(2);
			} else if (reminderDateRange == 3) {
				reminderList.setAdapter(adapterRemindersOverdue);
				setNoReminderVisibility(3);
			} else {
				reminderList.setAdapter(adapterRemindersToday);
				setNoReminderVisibility(0);
			}
	
			reminderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
	
					setRecord(position);
					
					// Refreshes the adapter currently shown, chosen by the same period code;
					// values outside 0 to 3 use today's adapter.
					if (reminderDateRange == 0) {
						adapterRemindersToday.notifyDataSetChanged();
					} else if (reminderDateRange == 1) {
						adapterRemindersThisWeek.notifyDataSetChanged();
					} else if (reminderDateRange == 2) {
						adapterRemindersThisMonth.notifyDataSetChanged();
					} else if (reminderDateRange == 3){
						adapterRemindersOverdue.notifyDataSetChanged();
					} else {
						adapterRemindersToday.notifyDataSetChanged();
					}
				}
			});
	
			// Unlocks the period buttons disabled in fragmentSetup now that every adapter exists.
			timeSpanGroup.getChildAt(0).setEnabled(true);
			timeSpanGroup.getChildAt(1).setEnabled(true);
			timeSpanGroup.getChildAt(2).setEnabled(true);
			timeSpanGroup.getChildAt(3).setEnabled(true);
		}
	}

	/**
	 * Stores the tapped reminder on the host as selectedReminder, then routes by reminderType:
	 * Birthday and Anniversary open the individual's details, Visitation switches the host's tab,
	 * and any other type only stores the selection.
	 */
	private void setRecord(int position) {

		RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) getActivity();
		remindersInfoSuper.selectedReminder = (Reminders) reminderList
				.getItemAtPosition(position);

		String reminderType = remindersInfoSuper.selectedReminder.attributes.reminderType;
		// resourceID is parsed before the type check, so it must be a numeric string for every
		// tapped reminder, Visitation included; Integer.parseInt throws NumberFormatException
		// otherwise.
		int indvID = Integer
				.parseInt(remindersInfoSuper.selectedReminder.attributes.resourceID);

		if (reminderType.equals("Birthday")
				|| reminderType.equals("Anniversary")) {

			// *** Go to personal ***
			loadPersonal(indvID);

		} else if (reminderType.equals("Visitation")) {

			loadVisitation();

		}

	}
	
	/**
	 * Chooses the tablet or phone detail activity from the application's getTablet flag; the
	 * individual ID travels as an int extra under "SELECTED_ID".
	 */
	private void loadPersonal(int indvID) {
		Intent intent = null;
		if(((RalbenixApplication)getActivity().getApplication()).getTablet()) {
			intent = new Intent(getActivity(), IndividualInfoTablet.class);
		} else {
			intent = new Intent(getActivity(), IndividualInfoPhone.class);
		}
		intent.putExtra("SELECTED_ID", indvID);
        startActivity(intent);
	}

	private void loadVisitation() {

		RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) getActivity();
		// The tab is set on the host before init is called there, so init runs with REMINDVISIT as
		// the current tab.
		remindersInfoSuper.currentTab = RemindersInfoSuper.ReminderTabs.REMINDVISIT;
		remindersInfoSuper.init();

	}

	/**
	 * Maps the checked button to a period code and stores it both on the host, so a recreated
	 * fragment restores it, and locally. It then shows that period's adapter and empty message. A
	 * period is used only when its adapter exists; otherwise the else branch falls back to today.
	 * For example, checking rbOverdue after a load sets code 3 and shows adapterRemindersOverdue.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == R.id.rbToday && adapterRemindersToday != null) {
			RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) (getActivity());
			remindersInfoSuper.reminderDateRange = 0;
			reminderDateRange = 0;

			reminderList.setAdapter(adapterRemindersToday);
			adapterRemindersToday.notifyDataSetChanged();
			
			setNoReminderVisibility(0);
		} else if (checkedId == R.id.rbThisWeek && adapterRemindersThisWeek != null) {
			RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) (getActivity());
			remindersInfoSuper.reminderDateRange = 1;
			reminderDateRange = 1;

			reminderList.setAdapter(adapterRemindersThisWeek);
			adapterRemindersThisWeek.notifyDataSetChanged();
			
			setNoReminderVisibility(1);
		} else if (checkedId == R.id.rbThisMonth && adapterRemindersThisMonth != null) {
			RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) (getActivity());
			remindersInfoSuper.reminderDateRange = 2;
			reminderDateRange = 2;

			reminderList.setAdapter(adapterRemindersThisMonth);
			adapterRemindersThisMonth.notifyDataSetChanged();
			
			setNoReminderVisibility(2);
		} else if (checkedId == R.id.rbOverdue && adapterRemindersOverdue != null) {
			RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) (getActivity());
			remindersInfoSuper.reminderDateRange = 3;
			reminderDateRange = 3;

			reminderList.setAdapter(adapterRemindersOverdue);
			adapterRemindersOverdue.notifyDataSetChanged();
			
			setNoReminderVisibility(3);
		} else {
			RemindersInfoSuper remindersInfoSuper = (RemindersInfoSuper) (getActivity());
			remindersInfoSuper.reminderDateRange = 0;
			reminderDateRange = 0;

			reminderList.setAdapter(adapterRemindersToday);
			adapterRemindersToday.notifyDataSetChanged();
			
			setNoReminderVisibility(0);
		}

	}

	@Override
	public void requestFinished(RalbenixSession.ResponseType responseType) {
		super.requestFinished(responseType);
		
		// isAdded keeps a late response from touching views after the fragment is detached.
		// Responses other than OK leave the spinner showing and the list unchanged.
		if (isAdded() && responseType == RalbenixSession.ResponseType.OK) {
			progressBar.setVisibility(View.INVISIBLE);
			loadReminders();
		}
	}

	/**
	 * Shows tvNoReminders when the given period's list is empty and hides it otherwise. For
	 * example, flag 1 with an empty remindersThisWeek makes the message visible, and any flag
	 * outside 0 to 3 always shows it.
	 */
	private void setNoReminderVisibility(int reminderPeriodFlag) {
		
		/*
		 * Programatically set default visibility based on which reminder tab is
		 * displaying. remindersToday = 0 remindersThisWeek = 1
		 * remindersThisMonth = 2 remindersOverdue = 3
		 */

		if (reminderPeriodFlag == 0) {
			if (remindersAPI.remindersToday.size() > 0) {
				noReminders.setVisibility(View.INVISIBLE);
			} else {
				noReminders.setVisibility(View.VISIBLE);
			}
		} else if (reminderPeriodFlag == 1) {
			if (remindersAPI.remindersThisWeek.size() > 0) {
				noReminders.setVisibility(View.INVISIBLE);
			} else {
				noReminders.setVisibility(View.VISIBLE);
			}
		} else if (reminderPeriodFlag == 2) {
			if (remindersAPI.remindersThisMonth.size() > 0) {
				noReminders.setVisibility(View.INVISIBLE);
			} else {
				noReminders.setVisibility(View.VISIBLE);
			}
		} else if (reminderPeriodFlag == 3) {
			// Overdue counts come from the separate overdue request, not from remindersAPI.
			if (overdueRemindersAPI.overdueReminders.size() > 0) {
				noReminders.setVisibility(View.INVISIBLE);
			} else {
				noReminders.setVisibility(View.VISIBLE);
			}
		} else {
			noReminders.setVisibility(View.VISIBLE);
		}
	}

}
