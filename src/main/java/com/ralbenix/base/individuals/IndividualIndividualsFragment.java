/*
 * Shows the individuals of the group selected in the hosting IndividualInfoSuper activity, which
 * is either a phone or a tablet screen, or runs a search across the activity's allIndvsGroup.
 * fragmentSetup wires up the views and calls fetchOrLoad. fetchOrLoad either reuses a list cached
 * on the activity (groupIndividuals, or groupIndividualsSearched when a search is active) or
 * starts an IndividualsAPI request with this fragment as its response handler. requestFinished
 * builds the list through loadIndividuals only when needsProcessFinish is set, and loadIndividuals
 * refills the cache. A row tap goes through setRecord, which marks the selection on the activity,
 * asks for full details when needed and switches the activity to its detail tab.
 */
package com.ralbenix.base.individuals;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.IndividualsAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoSuper.Tabs;
import com.ralbenix.base.models.Groups;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.models.IndividualAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class IndividualIndividualsFragment extends BaseFragment {

    /**
     * Set by unSelectIndividual when it is called while no activity is attached.
     */
    boolean needToUnselect;
    public IndividualAdapter indvAdapter;
    /**
     * The most recent request; loadIndividuals reads its indvNames, so this must be the request
     * whose response just arrived.
     */
    IndividualsAPI individualsAPI;
    /**
     * When true, requestFinished clears it and skips rebuilding the list for that response.
     */
    boolean gettingIndvInfo = false;
    boolean individualLoaded;
    /**
     * Cancelled in onDestroy, which ends the timer's background thread.
     */
    Timer timer = new Timer();
    Runnable timerRunnable;
    /**
     * Reset when fetchOrLoad runs and on each OK response.
     */
    long startTime;
    Button btnRefresh;
    /**
     * Set when the user submits a search; on tablet loadIndividuals reads it to return to the
     * individuals tab and then clears it.
     */
    boolean searched;
    EditText searchBar;
    public ShareAction currentShareAction;
    /**
     * Gate for requestFinished: set to true whenever a list request is started so the response
     * rebuilds the list, false when cached data or an empty result is shown instead.
     */
    boolean needsProcessFinish;
    ProgressBar progressBar;
    StickyListHeadersListView indvList;
    List<Object> selectedRows;
    View view;
    boolean didSelectAll = false;
    Button btnClearSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancel the timer before the fragment goes away so its thread does not outlive it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout of this fragment
        if (inflater != null) {
            view = inflater.inflate(R.layout.fragment_individual_individuals_select, container, false);
            indvList = view.findViewById(R.id.lvIndividuals);
            return view;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs only with an attached activity that has connection info; otherwise the views
        // stay unwired until a later resume.
        if (getActivity() != null) {
            if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null) {
                fragmentSetup();
            }
        }
    }

    /**
     * Precondition: onCreateView has set view, and the activity is an IndividualInfoSuper that is
     * either IndividualInfoPhone or IndividualInfoTablet, since any non-phone activity is cast to
     * the tablet class below. Resets the selection state on every resume, then loads data through
     * fetchOrLoad.
     */
    public void fragmentSetup() {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = Tabs.INDVSELECT;
        }
        didSelectAll = false;
        selectedRows = new ArrayList<>();
        indvList = view.findViewById(R.id.lvIndividuals);
        if (requireActivity().getClass() == IndividualInfoTablet.class) {
            // On tablet the list is disabled while a contact is being edited.
            indvList.setEnabled(!((IndividualInfoTablet) requireActivity()).isEditingContact);
        }
        btnRefresh = view.findViewById(R.id.btnRefresh);
        btnRefresh.setVisibility(View.VISIBLE);
        // Refresh clears the visible rows, shows the spinner and sets needsProcessFinish before
        // requesting, so the response rebuilds the list; before the first adapter exists the tap
        // does nothing.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (indvAdapter != null) {
                    indvAdapter.clear();
                    indvAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.VISIBLE);
                    needsProcessFinish = true;
                    getIndividuals();
                }
            }
        });
        searchBar = view.findViewById(R.id.etSearchBar);
        // Hides the keyboard whenever the search bar loses focus.
        searchBar.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            }
        });

        // Restores the last search stored on the activity, so fetchOrLoad and a later request use
        // the same text the user sees.
        if (((IndividualInfoSuper) requireActivity()).search != null &&
                !((IndividualInfoSuper) requireActivity()).search.equals("")) {
            searchBar.setText(((IndividualInfoSuper) requireActivity()).search);
        }
        searchBar.setOnEditorActionListener((view, actionId, event) -> {
            return editorAction(actionId);
        });
        btnClearSearch = view.findViewById(R.id.btn_clear_search);
        // Clearing only empties the text and reopens the keyboard; the list keeps its rows until
        // the next search or refresh.
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setText("");
                searchBar.requestFocus();
                InputMethodManager imm =  (InputMethodManager) requireActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        progressBar = view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.INVISIBLE);
        // The phone turns off its navigation drawer and shows the group name as title; the tablet
        // also updates its pane visibility.
        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoSuper) requireActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) requireActivity()).setNavBar(
                    ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.selectedGroup.groupName);
        } else {
            ((IndividualInfoTablet) requireActivity()).setNavBar(
                    ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.selectedGroup.groupName
            );
            ((IndividualInfoTablet) requireActivity()).setVisibility();
        }
        // Refresh is hidden in all-individuals mode because getIndividuals always queries
        // selectedGroup, not allIndvsGroup.
        if (((IndividualInfoSuper) requireActivity()).needsIndvSearchInAllIndvs) {
            btnRefresh.setVisibility(View.INVISIBLE);
        }
        else {
            btnRefresh.setVisibility(View.VISIBLE);
        }

        fetchOrLoad();
    }

    /**
     * Handles only IME_ACTION_DONE; returning false for other actions leaves them to the default
     * handling. In group mode an empty search is sent too and returns the whole group. In
     * all-individuals mode an empty search shows an empty list without any request.
     */
    private boolean editorAction(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (!((IndividualInfoSuper) requireActivity()).needsIndvSearchInAllIndvs) {
                getIndividualsInGroup(((IndividualInfoSuper) requireActivity()).individualInfoViewModel.selectedGroup);
                needsProcessFinish = true;
                searched = true;
                return true;
            }
            else {
                if (!searchBar.getText().toString().equals("")) {
                    getIndividualsInGroup(((IndividualInfoSuper) requireActivity()).allIndvsGroup);
                    needsProcessFinish = true;
                    searched = true;
                    return true;
                }
                else {
                    List<Individual> emptyIndvs = new ArrayList<>();
                    // The cast holds because emptyIndvs was created as an ArrayList.
                    ArrayList<Individual> indvsWithNone = (ArrayList<Individual>) emptyIndvs;
                    indvAdapter = new IndividualAdapter(
                            requireActivity(),
                            R.layout.image_detail_list_row,
                            indvsWithNone
                    );
                    indvList.setAdapter(indvAdapter);
                    indvAdapter.notifyDataSetChanged();
                    // No request is pending, so no response should rebuild the list.
                    needsProcessFinish = false;
                    searched = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Trims the search text and stores it on the activity, where fetchOrLoad and loadIndividuals
     * read it to choose between the full and the searched cache. The text is then encoded and a
     * request is started for the given group. Callers must set needsProcessFinish themselves for
     * the response to be shown.
     */
    private void getIndividualsInGroup(Groups selectedGroup) {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            progressBar.setVisibility(View.VISIBLE);
            String search = String.valueOf(searchBar.getText());
            search = search.trim();
            ((IndividualInfoSuper) curFrag).search = search;
            int groupID = selectedGroup.ID;
            individualsAPI = new IndividualsAPI(getSession(), groupID, encodeSearch(search));
            individualsAPI.sessionResponseHandler = IndividualIndividualsFragment.this;
            individualsAPI.execute();
        }
    }

    /**
     * Chooses between cached rows and a new request. Example: with group ID 12, search "smith", a
     * searched cache keyed "12" and no refresh flag, the cached rows are shown directly; a cache
     * keyed "7" or a set groupMembersNeedsRefresh starts a request instead. Without a search the
     * same test runs against groupIndividuals.
     */
    private void fetchOrLoad() {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            startTime = System.currentTimeMillis();
            IndividualInfoSuper currentFragment = ((IndividualInfoSuper) curFrag);
            String search = currentFragment.search;

            // In all-individuals mode there is nothing to show until the user types, so the
            // keyboard is opened and no request is made.
            if(currentFragment.needsIndvSearchInAllIndvs && (search == null || search.equals("")))
            {
                searchBar.requestFocus();
                InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
                needsProcessFinish = false;
            }
            else {
                Groups selectedGroup = ((IndividualInfoSuper) curFrag).individualInfoViewModel.selectedGroup;
                String selectedGroupID = Integer.toString(selectedGroup.ID);

                // All-individuals mode caches and queries under allIndvsGroup's ID, not the
                // selected group's.
                if (currentFragment.needsIndvSearchInAllIndvs) {
                    selectedGroup = currentFragment.allIndvsGroup;
                    selectedGroupID = Integer.toString(selectedGroup.ID);
                }
                // Each cache holds at most one entry, because loadIndividuals clears a cache
                // before putting into it, so the first key is the only cached group.
                if (((IndividualInfoSuper) getActivity()).groupIndividualsSearched.size() > 0 &&
                        search != null && !search.equals("")) {
                    String searchedGroupID = (String)
                            currentFragment.groupIndividualsSearched.keySet().toArray()[0];
                    if (searchedGroupID != null && !searchedGroupID.isEmpty() &&
                            selectedGroupID.equals(searchedGroupID)) {
                        ArrayList<Individual> loadIndvs =
                                currentFragment.groupIndividualsSearched.get(searchedGroupID);
                        // A pending refresh wins over the cache: fetch anew and clear the flag.
                        if (((IndividualInfoSuper) getActivity()).groupMembersNeedsRefresh) {
                            getIndividualsInGroup(selectedGroup);
                            ((IndividualInfoSuper) getActivity()).groupMembersNeedsRefresh = false;
                            needsProcessFinish = true;
                        } else {
                            loadIndvsDirectly(loadIndvs);
                        }
                    } else {
                        getIndividualsInGroup(selectedGroup);
                        needsProcessFinish = true;
                    }
                } else {
                    if (currentFragment.groupIndividuals.size() > 0) {
                        String cacheGroupID = (String) currentFragment.groupIndividuals.keySet().toArray()[0];
                        if (cacheGroupID != null && !cacheGroupID.isEmpty() &&
                                selectedGroupID.equals(cacheGroupID) &&
                                !((IndividualInfoSuper) getActivity()).groupMembersNeedsRefresh) {
                            // The group and refresh tests already passed, so loadFullIndividuals
                            // finds the same entry.
                            loadFullIndividuals(cacheGroupID);
                        } else {
                            getIndividualsInGroup(selectedGroup);
                            ((IndividualInfoSuper) getActivity()).groupMembersNeedsRefresh = false;
                            needsProcessFinish = true;
                        }
                    } else {
                        getIndividualsInGroup(selectedGroup);
                        needsProcessFinish = true;
                    }
                }
            }
        }
    }

    /**
     * Shows a cached list without a request. On the phone the first row marked selected is
     * unmarked first. The list then scrolls to the first row still marked selected, or to row 0
     * when none is, and gets a tap listener that works like the one in loadIndividuals.
     */
    private void loadIndvsDirectly(ArrayList<Individual> indvs) {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            progressBar.setVisibility(View.INVISIBLE);
            if (getActivity().getClass() == IndividualInfoPhone.class) {
                // on the phone, clear the first selected individual in the cached list
                for (Individual individual : indvs) {
                    if (individual.selected == 1) {
                        individual.selected = 0;
                        break;
                    }
                }
            }
            indvAdapter = new IndividualAdapter(
                    curFrag,
                    R.layout.image_detail_list_row,
                    (ArrayList) indvs
            );
            indvList.setAdapter(indvAdapter);
            showHideShareMenu(indvs);
            int position = 0;
            for (int i = 0; i < indvs.size(); i++) {
                if (indvs.get(i).selected == 1) {
                    position = i;
                    break;
                }
            }
            scrollListViewTo(position);
            // The row's position is passed to setRecord, which reads the individual from indvList
            // at that position.
            indvList.setOnItemClickListener((parent, view, position1, id) -> {
                ((IndividualInfoSuper) requireActivity()).assignableGroupNeedReload = true;
                // On tablet, edit tabs are mapped to their viewing tabs (the contact-type and
                // contact edit tabs to CONTACT, group editing to INDVGROUPS) before the selection
                // is applied.
                if (requireActivity().getClass() == IndividualInfoTablet.class) {
                    if (((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab == Tabs.CONTACTTYPE) {
                        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = Tabs.CONTACT;
                    } else if (((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab == Tabs.INDVEDITCONTACTDETAIL) {
                        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = Tabs.CONTACT;
                    } else if (((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab == Tabs.INDVEDITCONTACTS) {
                        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = Tabs.CONTACT;
                    } else if (((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab == Tabs.INDVEDITGROUP) {
                        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = Tabs.INDVGROUPS;
                    }
                }
                setRecord(position1, false);
                // Scrolls so that one row above the tapped row stays visible; for example a tap on
                // row 5 calls setSelection(4), while row 0 stays at 0.
                if (position1 <= 0) {
                    scrollListViewTo(position1);
                } else {
                    scrollListViewTo(position1 - 1);
                }

                // Redraws the rows because setRecord changed the selected flags.
                indvAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Shows the cached full list only when its single key matches the given group ID; otherwise
     * nothing happens and no request is started.
     */
    private void loadFullIndividuals(String selectedGroupID) {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            IndividualInfoSuper currentFragment = (IndividualInfoSuper) curFrag;
            String cacheGroupID = (String) currentFragment.groupIndividuals.keySet().toArray()[0];
            if (cacheGroupID != null && !cacheGroupID.isEmpty() &&
                    selectedGroupID.equals(cacheGroupID)) {
                ArrayList<Individual> loadIndvs = currentFragment.groupIndividuals.get(cacheGroupID);
                loadIndvsDirectly(loadIndvs);
            }
        }
    }

    /**
     * Same as getIndividualsInGroup, but always queries the activity's selectedGroup; used by the
     * refresh button.
     */
    public void getIndividuals() {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            progressBar.setVisibility(View.VISIBLE);
            String search = String.valueOf(searchBar.getText());
            search = search.trim();
            ((IndividualInfoSuper) curFrag).search = search;
            int groupID = ((IndividualInfoSuper) curFrag).individualInfoViewModel.selectedGroup.ID;
            individualsAPI = new IndividualsAPI(getSession(), groupID, encodeSearch(search));
            individualsAPI.sessionResponseHandler = IndividualIndividualsFragment.this;
            individualsAPI.execute();
        }
    }

    /**
     * Turns a name search into "last,%20first" form. "Doe, John" loses its spaces, giving
     * "Doe,John", then "Doe,%20John". "John  Doe" has its spaces collapsed, is split, and the two
     * parts are swapped into "Doe,%20John". Names past the second are dropped. "Doe," splits to
     * just "Doe", since trailing empty parts are removed. "," splits to no parts and becomes "".
     * Text with neither a comma nor a space is returned unchanged. The callers pass trimmed,
     * non-null text.
     */
    static String encodeSearch(String search) {
        if (search.contains(",")) {
            search = search.replaceAll(" ", "");
            String[] names = search.split(",");
            if (names.length >= 2) {
                search = names[0] + ",%20" + names[1];
            } else if (names.length == 1) {
                search = names[0];
            } else {
                search = "";
            }
        } else if (search.contains(" ")) {
            search = search.replaceAll(" +", " ");
            String[] names = search.split(" ");
            if (names.length >= 2) {
                search = names[1] + ",%20" + names[0];
            } else if (names.length == 1) {
                search = names[0];
            } else {
                search = "";
            }
        }

        return search;
    }

    /**
     * Runs after an OK response. Stores the finished request on the activity and clears
     * indvEmails. The rows are cached under the current or all-individuals group ID, in the
     * searched cache when a search is set and in the full cache otherwise, replacing any earlier
     * entry. Then the adapter and tap listener are rebuilt.
     */
    public void loadIndividuals() {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            progressBar.setVisibility(View.INVISIBLE);
            ((IndividualInfoSuper) curFrag).indvEmails = null;
            ((IndividualInfoSuper) curFrag).selectedIndvList = individualsAPI;
            ArrayList<Individual> indvNames = (ArrayList<Individual>) individualsAPI.indvNames;
            Groups currentGroup = (((IndividualInfoSuper) curFrag).individualInfoViewModel.selectedGroup);
            String currentGroupID = Integer.toString(currentGroup.ID);

            if (((IndividualInfoSuper) curFrag).needsIndvSearchInAllIndvs) {
                currentGroupID = Integer.toString(((IndividualInfoSuper) curFrag).allIndvsGroup.ID);
            }

            if (((IndividualInfoSuper) curFrag).search != null &&
                    !((IndividualInfoSuper) curFrag).search.equals("")) {
                ((IndividualInfoSuper) curFrag).groupIndividualsSearched.clear();
                ((IndividualInfoSuper) curFrag).groupIndividualsSearched.put(currentGroupID, indvNames);
            } else {
                ((IndividualInfoSuper) curFrag).groupIndividuals.clear();
                ((IndividualInfoSuper) curFrag).groupIndividuals.put(currentGroupID, indvNames);
            }

            // Builds the comma-joined ID list for searchedIndvIds; IDs 4 and 9 give "4,9," and the
            // trailing comma is then cut to "4,9". An empty list stays "".
            StringBuilder indvSearchedIDs = new StringBuilder();
            for (Individual i : indvNames) {
                indvSearchedIDs.append(i.ID + ",");
            }
            String indvIdsSelected = indvSearchedIDs.toString();
            // Any non-empty result has at least one digit and a comma, so it is longer than 1 and
            // always ends in a comma.
            if (indvIdsSelected.length() > 1) {
                indvIdsSelected = indvIdsSelected.substring(0, indvIdsSelected.length() - 1);
            }
            ((IndividualInfoSuper) curFrag).searchedIndvIds = indvIdsSelected;
            showHideShareMenu(indvNames);

            indvAdapter = new IndividualAdapter(
                    curFrag,
                    R.layout.image_detail_list_row,
                    indvNames
            );

            indvList.setAdapter(indvAdapter);

            indvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    ((IndividualInfoSuper) getActivity()).assignableGroupNeedReload = true;
                    if (getActivity().getClass() == IndividualInfoTablet.class) {
                        if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab == Tabs.CONTACTTYPE) {
                            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = Tabs.CONTACT;
                        } else if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab == Tabs.INDVEDITCONTACTDETAIL) {
                            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = Tabs.CONTACT;
                        } else if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab == Tabs.INDVEDITCONTACTS) {
                            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = Tabs.CONTACT;
                        } else if (((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab == Tabs.INDVEDITGROUP) {
                            ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = Tabs.INDVGROUPS;
                        }
                    }
                    // The list changed since the last load, so the selection is taken from the new
                    // adapter.
                    setRecord(position, true);
                    if (position <= 0) {
                        scrollListViewTo(position);
                    } else {
                        scrollListViewTo(position - 1);
                    }
                    indvAdapter.notifyDataSetChanged();
                }
            });

            // After a submitted search the tablet goes back to the individuals tab; the flag is
            // cleared so later loads do not repeat this.
            if (searched && getActivity().getClass() == IndividualInfoTablet.class) {
                ((IndividualInfoSuper) curFrag).individualInfoViewModel.currentTab = Tabs.INDVSELECT;
                ((IndividualInfoTablet) getActivity()).popToIndvList();
                ((IndividualInfoTablet) getActivity()).showTab();
                searched = false;
            }
            //hide keyboard
            InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard once results are shown.
            imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        }
    }

    /**
     * The share menu is hidden for an empty list and shown otherwise; phone and tablet each expose
     * their own hidesShareMenu.
     */
    private void showHideShareMenu(ArrayList<Individual> indvNames) {
        if (indvNames.isEmpty()) {
            if (getActivity().getClass() == IndividualInfoPhone.class) {
                ((IndividualInfoPhone) getActivity()).hidesShareMenu(true);
            }
            else {
                ((IndividualInfoTablet) getActivity()).hidesShareMenu(true);
            }
        }
        else {
            if (getActivity().getClass() == IndividualInfoPhone.class) {
                ((IndividualInfoPhone) getActivity()).hidesShareMenu(false);
            }
            else {
                ((IndividualInfoTablet) getActivity()).hidesShareMenu(false);
            }
        }
    }

    /**
     * Posted to the list's message queue, so the selection is applied after the code that set the
     * adapter or changed rows has returned.
     */
    private void scrollListViewTo(final int position) {
        indvList.post(new Runnable() {
            @Override
            public void run() {
                indvList.setSelection(position);
            }
        });
    }

    /**
     * Stores the position, unmarks the previously selected individual and marks the one at that
     * row, and drops any pending camera or gallery photo. Full details are requested only when
     * none are loaded or the loaded ones belong to another ID. The detail tab is opened in both
     * cases.
     */
    private void setRecord(int position, boolean searchNeeded) {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            ((IndividualInfoSuper) curFrag).indvPosition = position;

            if (((IndividualInfoSuper) curFrag).selectedIndividual != null) {
                ((IndividualInfoSuper) curFrag).selectedIndividual.selected = 0;
            }
            ((IndividualInfoSuper) curFrag).selectedIndividual = (Individual) indvList.getItemAtPosition(position);
            ((IndividualInfoSuper) curFrag).selectedIndividual.selected = 1;
            ((IndividualInfoSuper) curFrag).cameraOrGalleryPhoto = null;
            if (((IndividualInfoSuper) curFrag).individualInfoViewModel.individualInfo == null ||
                    ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv == null ||
                    ((IndividualInfoSuper) curFrag).selectedIndividual.ID != ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.id) {
                ((IndividualInfoSuper) curFrag).getFullIndvResults(IndividualIndividualsFragment.class);
                loadSelection();
            } else {
                loadSelection();
            }
        }
    }

    /**
     * Opens the tab of the second drawer item, so drawerListViewItems must hold at least two
     * entries; the phone reinitialises, the tablet shows the tab.
     */
    private void loadSelection() {
        FragmentActivity curFrag = getActivity();
        if (curFrag != null) {
            ((IndividualInfoSuper) curFrag).individualInfoViewModel.currentTab = ((IndividualInfoSuper) getActivity()).drawerListViewItems.get(1).tab;
            if (getActivity().getClass() == IndividualInfoPhone.class) {
                ((IndividualInfoPhone) curFrag).init();
            } else {
                ((IndividualInfoTablet) curFrag).showTab();
            }
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);

        // Responses that arrive after detaching, or that are not OK, are ignored, and
        // needsProcessFinish keeps its value so the next OK response still builds the list.
        if (isAdded() && responseType == RalbenixSession.ResponseType.OK) {
            startTime = System.currentTimeMillis();
            // gettingIndvInfo takes precedence: that response is consumed without touching the
            // list.
            if (gettingIndvInfo) {
                gettingIndvInfo = false;
            }
            else if (needsProcessFinish) {
                // Cleared before loading so a second OK response without a new request does not
                // rebuild the list.
                needsProcessFinish = false;
                loadIndividuals();
                individualLoaded = true;
            }
        }
    }

    /**
     * Clears the selected flag on the activity's current individual and redraws the rows if an
     * adapter exists.
     */
    public void unSelectIndividual() {
        if (getActivity() != null) {
            if (((IndividualInfoSuper) getActivity()).selectedIndividual != null) {
                ((IndividualInfoSuper) getActivity()).selectedIndividual.selected = 0;
                if (indvAdapter != null) {
                    indvAdapter.notifyDataSetChanged();
                }
            }
        } else {
            needToUnselect = true;
        }
    }

    /**
     * The null checks let this run before fragmentSetup has looked up the views.
     */
    public void disableUserInteraction() {
        if (indvList != null) {
            indvList.setEnabled(false);
        }
        if (searchBar != null) {
            searchBar.setClickable(false);
        }
        if (btnRefresh != null) {
            btnRefresh.setClickable(false);
        }
    }

    /**
     * Reverses disableUserInteraction, with the same null checks.
     */
    public void enableUserInteraction() {
        if (indvList != null) {
            indvList.setEnabled(true);
        }
        if (searchBar != null) {
            searchBar.setClickable(true);
        }
        if (btnRefresh != null) {
            btnRefresh.setClickable(true);
        }
    }

    /**
     * Values for currentShareAction.
     */
    public enum ShareAction
    {
        SEND_EMAIL,
        EMAIL_ALL,
        EMAIL_SELECTED,
        EMAIL_NONE,
        SMS_NONE,
        SMS_ALL,
        SMS_SELECTED
    }
}
