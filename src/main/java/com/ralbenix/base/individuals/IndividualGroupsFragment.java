/*
 * Lists groups of individuals with a search box and lets the user pick one, which moves the host
 * activity to the individual-selection tab. Groups come from a search request built from the box
 * text, or from the copy kept on the application after the first download; a refresh button drops
 * that copy and asks again. requestFinished hands each OK response to loadGroups, which builds the
 * list and stores the groups on the application. setRecord writes the chosen group to the
 * activity's view model before calling init.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ralbenix.base.API.IndividualGroupsAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.models.IndividualGroups;
import com.ralbenix.base.models.IndividualGroupsAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IndividualGroupsFragment extends BaseFragment {

    View view;
    ProgressBar progressBar;
    IndividualGroupsAPI groupInfo;
    StickyListHeadersListView groupList;
    EditText searchBar;
    IndividualGroupsAdapter adapterGroups;

    Button btnRefresh;
    Button btnClearSearch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_individual_group_select, container, false);
        groupList = view.findViewById(R.id.lvGroups);
        searchBar = view.findViewById(R.id.etSearchBar);
        // Inflate the layout for this fragment
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup needs the application's connection info; without it the view stays as inflated.
        if (((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();
        }
    }

    /**
     * The groups tab is marked current and the navigation bar is set before a data source is
     * chosen. The search text from an earlier visit is put back before getGroups, so a new request
     * uses it.
     */
    public void fragmentSetup() {
        requireActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab =
                IndividualInfoSuper.Tabs.GROUPSELECT;
        progressBar = (ProgressBar) view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.VISIBLE);

        btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
        btnRefresh.setVisibility(View.VISIBLE);
        // The adapter and the application's copy are cleared only when an adapter already exists,
        // so a later setup downloads again instead of reusing old groups. The new request uses
        // whatever text is in the search bar.
        btnRefresh.setOnClickListener(view -> {
            if (adapterGroups != null) {
                adapterGroups.clear();
                adapterGroups.notifyDataSetChanged();
                ((BaseApplication) requireContext().getApplicationContext()).individualGroups = null;
            }

            progressBar.setVisibility(View.VISIBLE);
            getGroups();
        });

        btnClearSearch = (Button) view.findViewById(R.id.btn_clear_search);
        btnClearSearch.setOnClickListener(view -> {
            searchBar.setText("");
            searchBar.requestFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) requireActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchBar, 1);
        });

        ((IndividualInfoSuper) requireActivity()).needsNavigationDrawer = false;
        if (requireActivity().getClass() == IndividualInfoPhone.class)
            ((IndividualInfoPhone) requireActivity()).setNavBar("Groups");
        else {
            ((IndividualInfoTablet) requireActivity()).setNavBar("Groups");
            ((IndividualInfoTablet) requireActivity()).setVisibility();
        }

        // Restore the previous search text
        if (((IndividualInfoSuper) requireActivity()).groupSearch != null)
            searchBar.setText(((IndividualInfoSuper) requireActivity()).groupSearch);

        // Show Groups if they have already been downloaded
        if (((BaseApplication) requireContext().getApplicationContext()).individualGroups == null)
            getGroups();
        else
            loadGroupDirectly();

        // Pressing Done on the keyboard runs a new search; other editor actions are passed on by
        // returning false.
        searchBar.setOnEditorActionListener((v, actionID, event) -> {
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                getGroups();
                return true;
            }

            return false;
        });

        // Losing focus hides the keyboard that the clear button may have opened.
        searchBar.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            }
        });
    }

    /**
     * Uses the groups kept on the application, so no request is made. The spinner is hidden even
     * when no activity is attached, in which case the list is left untouched.
     */
    public void loadGroupDirectly() {
        FragmentActivity activity = getActivity();
        progressBar.setVisibility(View.INVISIBLE);
        if (activity != null) {

            adapterGroups = new IndividualGroupsAdapter(requireActivity(),
                    R.layout.groups_list_row,
                    ((BaseApplication) requireContext().getApplicationContext()).individualGroups);
            groupList.setAdapter(adapterGroups);
            groupList.setOnItemClickListener((parent, view, position, id) -> {
                setRecord(position);
                adapterGroups.notifyDataSetChanged();
            });

        }

    }

    /**
     * Each call sends a new request, and its OK response reaches requestFinished, which calls
     * loadGroups.
     */
    public void getGroups() {
        progressBar.setVisibility(View.VISIBLE);

        try {
            // groupSearch keeps the text as typed; only the request gets it URL-encoded as UTF-8.
            // UTF-8 is a charset every Java platform must support, so the catch is not expected
            // to run.
            String encodedSearch = URLEncoder.encode(searchBar.getText().toString(), "utf-8");
            ((IndividualInfoSuper) requireActivity()).groupSearch = searchBar.getText().toString();
            // A search of "Smith family" is sent as "Smith+family", while groupSearch keeps "Smith
            // family".
            groupInfo = new IndividualGroupsAPI(this.getSession(),
                    encodedSearch,
                    true);
            groupInfo.sessionResponseHandler = this;
            groupInfo.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list from the response, replaces the application's copy with it and hides the
     * keyboard. The click handler matches the one in loadGroupDirectly, so the list behaves the
     * same whether the groups were downloaded or reused.
     */
    public void loadGroups() {
        progressBar.setVisibility(View.INVISIBLE);
        adapterGroups = new IndividualGroupsAdapter(requireActivity(),
                R.layout.groups_list_row,
                groupInfo.groupNames);

        // Save groups so they can be shown again without a new download
        ((BaseApplication) requireContext().getApplicationContext()).individualGroups =
                groupInfo.groupNames;

        groupList.setAdapter(adapterGroups);

        groupList.setOnItemClickListener((parent, view, position, id) -> {
            setRecord(position);
            adapterGroups.notifyDataSetChanged();
        });

        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }

    /**
     * A row named "Search for Individuals" takes the row just above it as the all-individuals
     * group and sets needsIndvSearchInAllIndvs; any other row clears that flag. The picked row
     * then becomes selectedGroup, the tab switches to INDVSELECT, and init on the activity moves
     * on.
     */
    private void setRecord(int position) {

        if (((IndividualGroups) groupList.getItemAtPosition(position)).groupName
                .equals("Search for Individuals")) {

            ((IndividualInfoSuper) requireActivity()).allIndvsGroup =
                    (IndividualGroups) groupList.getItemAtPosition(position - 1);
            ((IndividualInfoSuper) requireActivity()).needsIndvSearchInAllIndvs
                    = true;

        } else {
            ((IndividualInfoSuper) requireActivity()).needsIndvSearchInAllIndvs
                    = false;
        }

        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.selectedGroup =
                (IndividualGroups) groupList.getItemAtPosition(position);
        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab =
                IndividualInfoSuper.Tabs.INDVSELECT;
        ((IndividualInfoSuper) requireActivity()).init();

    }

    /**
     * Only an OK response that arrives while the fragment is attached loads groups; other
     * responses leave the spinner that getGroups showed.
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);

        if (this.isAdded()) {
            if (responseType == RalbenixSession.ResponseType.OK) {
                progressBar.setVisibility(View.INVISIBLE);
                loadGroups();
            }
        }
    }
}
