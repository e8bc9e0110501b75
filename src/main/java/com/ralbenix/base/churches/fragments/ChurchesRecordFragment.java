/*
 * Shows the list of churches, lets the user search it, and on a tap marks one church as selected
 * on the host activity's view model and moves to the next tab. Results come from a ChurchRecordAPI
 * stored on the activity as selectedChurchInfo and return through requestFinished, where
 * gettingChurchInfo decides whether the reply fills the list or opens the selected church. The
 * application object caches two lists: churchList for an empty search and searchedChurchList for a
 * non-empty one. The stored churchSearch decides which of the two is written and read.
 * fragmentSetup runs on each resume that has a connection, wires the search bar and buttons, and
 * then either fetches or shows the cache.
 */
package com.ralbenix.base.churches.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.base.churches.models.ChurchRecord;
import com.ralbenix.base.churches.models.ChurchRecordAPI;
import com.ralbenix.base.churches.models.ChurchRecordsAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.List;

public class ChurchesRecordFragment extends BaseFragment {

    ProgressBar progressBar;
    StickyListHeadersListView churchList;
    View view;
    EditText searchBar;
    Button btnClearSearch;
    public ChurchRecordsAdapter churchAdapter;

    /**
     * When true, the next OK reply goes to loadSelection instead of loadChurches; setRecord sets
     * it, and fragmentSetup and a keyboard search clear it.
     */
    boolean gettingChurchInfo = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_church_select, container, false);

        //setup layout containers
        churchList = view.findViewById(R.id.lvChurches);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        if(((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null)
            fragmentSetup();
    }

    public void fragmentSetup(){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ((ChurchInfoSuper)getActivity()).churchViewModel.currentTab = ChurchInfoSuper.ChurchTabs.CHURCHSELECT;

        gettingChurchInfo = false;

        //setup layout containers
        churchList = view.findViewById(R.id.lvChurches);
        // Fast scroll is forced visible on API level 19 only.
        if(android.os.Build.VERSION.SDK_INT == 19)
            churchList.setFastScrollAlwaysVisible(true);

        searchBar = view.findViewById(R.id.etSearchBar);

        // Restores the last stored search, as typed.
        if(((BaseApplication)getActivity().getApplication()).churchSearch != null &&
                !((BaseApplication)getActivity().getApplication()).churchSearch.equals(""))
            searchBar.setText(((BaseApplication)getActivity().getApplication()).churchSearch);

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Only the Done action searches; usedChurchSearch tells the emails screen to fetch
                // again rather than reuse its cache.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    ((BaseApplication)getActivity().getApplication()).usedChurchSearch = true;

                    getChurches();

                    // Cleared after the request starts, so its reply fills the list rather than
                    // opening a church.
                    gettingChurchInfo = false;
                }

                // Returning false leaves the action unconsumed, so the editor's own handling still
                // runs.
                return false;
            }
        });

        btnClearSearch = view.findViewById(R.id.btn_clear_search);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only empties the field and shows the keyboard; the list and the stored
                // churchSearch stay until the next search.
                searchBar.setText("");
                searchBar.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        progressBar = view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.INVISIBLE);

        // Exact class test: any other activity is treated as a tablet and cast to
        // ChurchInfoTablet.
        if(getActivity().getClass() == ChurchInfoPhone.class){
            ((ChurchInfoPhone)getActivity()).needsNavigationDrawer = false;
            ((ChurchInfoPhone)getActivity()).setNavBar("Churches");
        }
        else {
            ((ChurchInfoTablet)getActivity()).setNavBar("Churches");
            ((ChurchInfoTablet)getActivity()).setVisibility();
        }


        // Only a null churchList triggers a fetch. If the restored search is non-empty at that
        // point, the reply goes to searchedChurchList and churchList stays null, so the next setup
        // fetches again.
        if(((BaseApplication) getContext().getApplicationContext()).churchList == null){
            getChurches();
        }
        else{
            // On phones only, the previously selected church is unmarked so no row shows as picked
            // on return; the inner if belongs to this one.
            if(getActivity().getClass() == ChurchInfoPhone.class)
                if(((ChurchInfoSuper) getActivity()).churchViewModel.selectedChurch != null) {
                    ((ChurchInfoSuper) getActivity()).churchViewModel.selectedChurch.selected = false;
                    if (churchAdapter != null)
                        churchAdapter.notifyDataSetChanged();
                }

            loadChurchesDirectly();
        }

    }

    public void getChurches() {

        progressBar.setVisibility(View.VISIBLE);

        // The trimmed text is stored even when empty, and an empty search makes loadChurches fill
        // churchList rather than searchedChurchList.
        String search = String.valueOf(searchBar.getText()).trim();

        ((BaseApplication)getActivity().getApplication()).churchSearch = search;

        ((ChurchInfoSuper) getActivity()).selectedChurchInfo = new ChurchRecordAPI(getSession(), encodeSearch(search));
        ((ChurchInfoSuper) getActivity()).selectedChurchInfo.sessionResponseHandler = this;
        ((ChurchInfoSuper) getActivity()).selectedChurchInfo.execute();
    }

    /**
     * Collapses runs of spaces, then joins the words with %20; other characters pass through
     * unchanged. Example: "Grace  Bible Church" becomes "Grace Bible Church", splits into three
     * words and returns "Grace%20Bible%20Church". A single word is returned as it is. An empty
     * string gives "", and a string of only spaces splits into no words and also gives "". A null
     * argument throws NullPointerException.
     */
    static String encodeSearch(String sb){

        StringBuilder newSearch = new StringBuilder();

        sb = sb.replaceAll(" +", " ");

        String[] words = sb.split(" ");

        if(words.length >= 2) {

            for (int i = 0; i < words.length - 1; i++) {
                newSearch.append(words[i]+"%20");
            }
            newSearch.append(words[words.length-1]);
        }
        else if(words.length == 1){
            newSearch.append(words[0]);
        }
        else{
            newSearch.append("");
        }


        return newSearch.toString();
    }

    /**
     * Reads the cache that matches the stored search and unmarks the first selected record it
     * finds, stopping there, so at most one flag is cleared.
     */
    private void loadChurchesDirectly(){
        String search = ((BaseApplication)getActivity().getApplication()).churchSearch;

        List<ChurchRecord> records;
        if(search != null && !search.equals("")) {

            records = ((BaseApplication) getContext().getApplicationContext()).searchedChurchList;
        } else{

            records = ((BaseApplication) getContext().getApplicationContext()).churchList;

        }
        showHideShareMenu(records);

        for (ChurchRecord record : records) {

            if(record.selected){
                record.selected = false;
                break;
            }
        }

        displayChurches(records);
    }

    /**
     * Writes the reply into the cache that matches the stored search, which is the one
     * loadChurchesDirectly reads back on later resumes.
     */
    private void loadChurches(){

        if(((BaseApplication)getActivity().getApplication()).churchSearch != null &&
                !((BaseApplication)getActivity().getApplication()).churchSearch.equals("")) {

            ((BaseApplication) getContext().getApplicationContext()).searchedChurchList = ((ChurchInfoSuper) getActivity()).selectedChurchInfo.churchRecords;
        }
        else{
            ((BaseApplication) getContext().getApplicationContext()).churchList = ((ChurchInfoSuper) getActivity()).selectedChurchInfo.churchRecords;
        }

        List<ChurchRecord> records = ((ChurchInfoSuper) getActivity()).selectedChurchInfo.churchRecords;

        showHideShareMenu(records);
        displayChurches(records);

    }

    /**
     * Besides showing the rows, publishes their ids on the activity as a comma-separated string.
     * Example: ids 4, 9 and 12 build "4,9,12," and the trailing comma is cut to give "4,9,12"; an
     * empty list gives "".
     */
    private void displayChurches(List<ChurchRecord> records){
        progressBar.setVisibility(View.INVISIBLE);

        StringBuilder ids = new StringBuilder();
        for (ChurchRecord record : records) {
            ids.append(record.churchID + ",");
        }

        String idString = ids.toString();
        if(idString.length() > 1)
            idString = idString.substring(0, idString.length()-1);

        ((ChurchInfoSuper)requireActivity()).selectedChurchIds = idString;

        churchAdapter = new ChurchRecordsAdapter(requireActivity(), R.layout.simple_detail_list_row, records);

        churchList.setAdapter(churchAdapter);
        churchList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                        setRecord(position);
                        churchAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Stores the tapped position on the activity and moves the selected flag from the old church
     * to the new one. It also sets gettingChurchInfo so the next OK reply goes to loadSelection as
     * well.
     */
    private void setRecord(int position){
        int selection = position;
        ((ChurchInfoSuper)requireActivity()).churchEmailPosition = selection;

        if(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch != null)
            ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.selected = false;

        ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch = (ChurchRecord)churchList.getItemAtPosition(position);
        ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.selected = true;

        gettingChurchInfo = true;
        loadSelection();
    }

    /**
     * Switches the view model to the tab of the second drawer item, then has a phone activity
     * rebuild through init or a tablet show the tab.
     */
    private void loadSelection(){

        ((ChurchInfoSuper)requireActivity()).churchViewModel.currentTab = ((ChurchInfoSuper)requireActivity()).drawerListViewItems.get(1).tabC;

        if (requireActivity().getClass() == ChurchInfoPhone.class){
            ((ChurchInfoPhone) requireActivity()).init();
        }
        else {
            ((ChurchInfoTablet)requireActivity()).showTab();
        }
    }

    /**
     * The share menu is hidden for an empty list and shown otherwise.
     */
    private void showHideShareMenu(List<ChurchRecord> records){
        if(records.isEmpty()) {
            if (requireActivity().getClass() == ChurchInfoPhone.class) {
                ((ChurchInfoPhone) requireActivity()).hidesShareMenu(true);
            } else {
                ((ChurchInfoTablet) requireActivity()).hidesShareMenu(true);
            }
        }
        else{
            if (requireActivity().getClass() == ChurchInfoPhone.class) {
                ((ChurchInfoPhone) requireActivity()).hidesShareMenu(false);
            } else {
                ((ChurchInfoTablet) requireActivity()).hidesShareMenu(false);

            }
        }

    }

    /**
     * Unmarks the selected church but keeps the reference in the view model; the adapter is
     * redrawn only if one exists.
     */
    public void unSelectChurch(){
        if(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch != null) {
            ((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.selected = false;
            if (churchAdapter != null)
                churchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType response){
        super.requestFinished(response);


        // Guards against a reply that arrives after the fragment is detached, where
        // requireActivity would throw; only OK replies are acted on.
        if(isAdded()) {
            if (response == RalbenixSession.ResponseType.OK) {

                if (gettingChurchInfo) {
                    gettingChurchInfo = false;

                    loadSelection();

                } else {
                    loadChurches();
                }

            }
        }
    }
}
