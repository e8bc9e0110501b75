/*
 * Lets the user search for a family by a typed term and pick one to begin check-in. On creation it
 * clears the host activity's checkInList, familyInfo and selected event flags. Pressing Done on
 * the keyboard calls getFamily, which sends a CICOFamilyAPI request with the selected set's event
 * ids and makes this fragment its response handler. When requestFinished reports OK, loadFamilies
 * fills the list from familyInfo.families and wires row taps. Tapping a family loads its
 * individuals, while tapping a single individual may queue it and call startCheckIn, which picks
 * the next screen from the set's events.
 */
package com.ralbenix.base.checkin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.CICOFamilyAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.checkin.CheckInPhone;
import com.ralbenix.base.checkin.CheckInSuper;
import com.ralbenix.base.models.CICOEvents;
import com.ralbenix.base.models.CICOFamily;
import com.ralbenix.base.models.CICOFamilyAdapter;
import com.ralbenix.base.models.CICOSet;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CheckInFamilySelectFragment extends BaseFragment {

	/**
	 * Static, so all instances of this class share these values; token is read again on every
	 * onResume as well as in onCreate.
	 */
	private static String provision;
	private static String token;
	StickyListHeadersListView familyList;
	EditText searchBar;
	TextView errorLabel;
	Button btnClearSearch;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		provision = ((RalbenixApplication) getActivity().getApplication())
				.getProvisionCode();
		token = ((RalbenixApplication) getActivity().getApplication()).getToken();
		// This is an exact class comparison, so a subclass of CheckInSuper does not match and
		// keeps its usingScanner value.
		if (getActivity().getClass() == CheckInSuper.class) {
			((CheckInSuper) getActivity()).usingScanner = false;

		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view;
		
		// With no inflater the fragment supplies no view at all.
		if (inflater != null) {
			view = inflater.inflate(R.layout.fragment_checkin_family_select,
					container, false);
			if (getActivity() != null) {
				// checkInList and familyInfo are reset only when the activity has a support action
				// bar, and the cast throws if the host is not a CheckInSuper.
				if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Back");
					((CheckInSuper) getActivity()).checkInList = new ArrayList<>();
					((CheckInSuper) getActivity()).familyInfo = null;
				}
			}
			familyList = (StickyListHeadersListView) view
					.findViewById(R.id.lvFamily);
			errorLabel = (TextView) view.findViewById(R.id.tvError);
			errorLabel.setVisibility(View.INVISIBLE);
			searchBar = (EditText) view.findViewById(R.id.etSearchBar);
			searchBar
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textView,
													  int actionId, KeyEvent event) {
							// Only the Done action starts a search; returning false leaves the
							// action unconsumed so the editor's default handling still runs.
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								getFamily();
							}
							return false;
						}
					});

			btnClearSearch = (Button) view.findViewById(R.id.btn_clear_search);
			btnClearSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clearing the field does not search again, so the list keeps its last results
					// until the next Done.
					searchBar.setText("");
					searchBar.requestFocus();
					((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
				}
			});

			// clears any previously selected events that were saved
			CICOSet set = ((CheckInSuper) getActivity()).selectedSet;
			// Only the selected flags are reset; the events stay in the set, so getCICOEventIDs
			// still sends all of them.
			if (set != null) {
				if (set.events != null) {
					for (int i = 0; i < ((CheckInSuper) getActivity()).selectedSet.events.eventNames
							.size(); i++) {
						((CheckInSuper) getActivity()).selectedSet.events.eventNames
								.get(i).selected = false;
					}
				}
			}
			// Show keyboard on entry
			searchBar.setFocusableInTouchMode(true);
			// This only sets focus; the keyboard is requested in fragmentSetup, which onResume
			// calls.
			searchBar.requestFocus();
			return view;
		} else {
			return null;
		}
	}

	public void onResume() {
		super.onResume();
		token = ((RalbenixApplication) getActivity().getApplication()).getToken();
		((CheckInSuper) getActivity()).layout = "CIFAMILY";
		super.onResume();
		// fragmentSetup, which shows the keyboard, runs only when the application has connection
		// info.
		if (((RalbenixApplication) getActivity().getApplication())
				.getConnectionInfo() != null)
			fragmentSetup();
		// Exact class match again, here against CheckInPhone.
		if (getActivity().getClass() == CheckInPhone.class) {
			((CheckInPhone) getActivity()).usingScanner = false;
		}
	}

	public void fragmentSetup() {
		searchBar.requestFocus();
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
	}

	void getFamily() {
		if (getActivity() != null) {
			{
				// Example: "  Smith  Jones " is trimmed to "Smith  Jones", and the replaceAll
				// below removes all remaining whitespace to give "SmithJones" as the search term.
				String term = String.valueOf(searchBar.getText());
				term = term.trim();
				errorLabel.setVisibility(View.INVISIBLE);

				if (term != null) {
					term = term.replaceAll("\\s+", "");
				} else {
					term = "";
				}

				// The event ids, the term and the visitor flag go into the CICOFamilyAPI request
				// built below; this fragment is its sessionResponseHandler, so the result comes
				// back through requestFinished.
				String cicoEventIDs = getCICOEventIDs();
				boolean softDelete = false;
				boolean searchVisitors = false;
				if (((CheckInSuper) getActivity()).selectedSet != null) {
					// Visitors are searched unless the set has skipVisitors; with no selected set
					// they are not searched.
					searchVisitors = !((CheckInSuper) getActivity()).selectedSet.skipVisitors;
				}
				((CheckInSuper) getActivity()).familyInfo = new CICOFamilyAPI(
						new WeakReference<Context>(getContext()), ((RalbenixApplication) getActivity().getApplication()).session, "",
						cicoEventIDs, "", true, term, searchVisitors, true, softDelete);
				((CheckInSuper) getActivity()).familyInfo.sessionResponseHandler = this;

				((CheckInSuper) getActivity()).familyInfo.execute();
			}
		}
	}

	/**
	 * Joins the selected set's event ids with commas, so ids 12 and 15 give "12,15". It returns ""
	 * when there is no activity, set, events or eventNames, and also when eventNames is empty.
	 */
	private String getCICOEventIDs() {
		String events = "";
		if (getActivity() != null) {
			if (((CheckInSuper) getActivity()).selectedSet != null) {
				if (((CheckInSuper) getActivity()).selectedSet.events != null) {
					if (((CheckInSuper) getActivity()).selectedSet.events.eventNames != null) {
						for (int i = 0; i < ((CheckInSuper) getActivity()).selectedSet.events.eventNames
								.size(); i++) {
							events += ((CheckInSuper) getActivity()).selectedSet.events.eventNames
									.get(i).id + ",";
						}
						// drop the trailing comma
						if (events.length() > 0) {
							events = events.substring(0, events.length() - 1);
						}
						return events;
					}
				}
			}
		}
		return events;
	}

	public void loadFamilies() {
		((CheckInSuper) getActivity()).usingScanner = false;
		// The error label appears on an empty result; getFamily hides it again before the next
		// search.
		if (((CheckInSuper) getActivity()).familyInfo.families.size() == 0) {
			errorLabel.setVisibility(View.VISIBLE);
		}

		((CheckInSuper) getActivity()).familyAdapter = new CICOFamilyAdapter(getActivity(),
				R.layout.image_simple_list_row,
				((CheckInSuper) getActivity()).familyInfo.families);
		// The adapter is kept on the activity so the row-tap handler can refresh it after marking
		// a family selected.
		familyList.setAdapter(((CheckInSuper) getActivity()).familyAdapter);
		((CheckInSuper) getActivity()).familyPendingList.clear();
		// familyPendingList is emptied on every load so each pick starts with an empty queue. The
		// list is re-enabled here after a previous tap disabled it.
		familyList.setEnabled(true);
		// Detect selection of family
		familyList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
											final View view, int position, long id) {

						// A disabled list ignores further taps until loadFamilies runs again.
						familyList.setEnabled(false);
						((CheckInSuper) getActivity()).selectedFamily = (CICOFamily) familyList
								.getItemAtPosition(position);
						((CheckInSuper) getActivity()).selectedFamily.selected = true;
						((CheckInSuper) getActivity()).familyAdapter
								.notifyDataSetChanged();
						// skipGroups becomes true if any event in the set has skipPreSelect, not
						// only if all of them do.
						boolean skipGroups = false;
						CICOSet tappedSet = ((CheckInSuper) getActivity()).selectedSet;
						if (tappedSet != null && tappedSet.events != null && tappedSet.events.eventNames != null) {
							for (CICOEvents event : tappedSet.events.eventNames) {
								if (event.skipPreSelect) {
									skipGroups = true;
								}
							}
						}
						// A whole family only loads the individuals; familyListSet opens the
						// next screen once they arrive.
						if (((CheckInSuper) getActivity()).selectedFamily.isFamily) {
							// get individuals info
							String events = getCICOEventIDs();
							((CheckInSuper) getActivity()).selectedFamily
									.setIndividuals(events);
						} else {

							((CheckInSuper) getActivity()).selectedFamily
									.setIndividual(getCICOEventIDs());
							// CheckInPhone queues a single individual and opens the next screen in
							// familyListSet. Elsewhere, when groups are skipped, the first
							// individual is queued before startCheckIn, which does nothing on an
							// empty pending list.
							if (getActivity().getClass() != CheckInPhone.class && skipGroups) {
								((CheckInSuper) getActivity()).selectedIndividual = ((CheckInSuper) getActivity()).selectedFamily
										.individuals.indvNames.get(0);
								// get photo
								((CheckInSuper) getActivity()).selectedIndividual
										.getPhoto();
								((CheckInSuper) getActivity()).familyPendingList
										.add(((CheckInSuper) getActivity()).selectedIndividual);

								startCheckIn();

							}
						}
					}
				});
	}

	/**
	 * We only check in a child or whole family when this method is invoked. It
	 * assumes that the family is properly loaded with events, etc.
	 */
	private void startCheckIn() {
		// check individual for any pending check in or individual that have
		// been selected
		if (((CheckInSuper) getActivity()).familyPendingList.size() > 0) {
			((CheckInSuper) getActivity()).indvNum = 0;
			((CheckInSuper) getActivity()).selectedIndividual = ((CheckInSuper) getActivity()).familyPendingList
					.get(((CheckInSuper) getActivity()).indvNum);
			// The transaction is begun for every pending check-in but is committed only in the two
			// branches that switch screens.
			FragmentTransaction fragTransaction = this.getFragmentManager()
					.beginTransaction();
			// With no events on the set, nothing happens.
			if (((CheckInSuper) getActivity()).selectedSet.events != null) {
				// One event with skipPreSelect hands check-in straight to the activity from
				// eventNum 0. One event otherwise becomes selectedEvent and opens the mark-group
				// screen after its groups load. Several events open the mark-event screen.
				if (((CheckInSuper) getActivity()).selectedSet.events.eventNames
						.size() == 1
						&& ((CheckInSuper) getActivity()).selectedSet.events.eventNames
						.get(0).skipPreSelect) {
					((CheckInSuper) getActivity()).eventNum = 0;

					((CheckInSuper) getActivity()).selectPreferredClass();

					((CheckInSuper) getActivity()).checkingInIndividuals = true;
					((CheckInSuper) getActivity()).checkInIndividuals();
				} else if (((CheckInSuper) getActivity()).selectedSet.events.eventNames
						.size() == 1) {
					((CheckInSuper) getActivity()).selectedEvent = ((CheckInSuper) getActivity()).selectedSet.events.eventNames
							.get(0);
					((CheckInSuper) getActivity()).selectedEvent.setGroups();

					// Both screens are added under the tag "CIMARKEVENT".
					fragTransaction.replace(R.id.fragFrame,
							new CheckInMarkGroupFragment(), "CIMARKEVENT");
					// Adding to the back stack lets Back return to this family search.
					fragTransaction.addToBackStack(null);
					fragTransaction.commit();
				} else {
					fragTransaction.replace(R.id.fragFrame,
							new CheckInMarkEventFragment(), "CIMARKEVENT");
					fragTransaction.addToBackStack(null);
					fragTransaction.commit();
				}
			}
		}
	}

	@Override
	public void requestFinished(RalbenixSession.ResponseType responseType) {
		// super runs for every response type, but families load only on OK, so a failed search
		// leaves the list unchanged.
		super.requestFinished(responseType);
		if (responseType == RalbenixSession.ResponseType.OK) {
			loadFamilies();
		}
	}
}
