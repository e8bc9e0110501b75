/*
 * Shows a church's current or past members in a sticky-header list and opens an individual's
 * detail screen when a row is tapped. On each resume, fragmentSetup reads the host activity's
 * shared churchViewModel and uses membersRadioGroupIndex to pick the list. It then either binds
 * the list already cached on selectedChurch or calls getMembers. getMembers fires two
 * ChurchMemberAPI requests, and once both answer, churchRequestFinished writes both lists back to
 * selectedChurch. The radio group then switches between the cached lists, and setRecord tracks the
 * highlighted member through the activity's selectedIndv.
 */
package com.ralbenix.base.churches.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.base.churches.models.ChurchMember;
import com.ralbenix.base.churches.models.ChurchMemberAPI;
import com.ralbenix.base.churches.models.ChurchMemberAdapter;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;

public class ChurchMembersFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Filled by the two network requests in getMembers; both are copied to selectedChurch only
     * when the combined response is OK.
     */
    public ArrayList<ChurchMember> currentMembers;
    public ArrayList<ChurchMember> pastMembers;
    public ChurchMemberAdapter currentMemberAdapter;
    public ChurchMemberAdapter pastMemberAdapter;

    View view;

    StickyListHeadersListView memberList;
    ProgressBar progressBar;
    RadioGroup memberTypeRadioButton;
    TextView churchLabel;

    boolean gettingMembers = false;
    /**
     * Set when fragmentSetup starts a fetch, so churchRequestFinished knows which list to bind
     * once both requests have returned; each flag is cleared as it is used.
     */
    boolean loadingCurrentMembers = false;
    boolean loadingPastMembers = false;
    /**
     * Join state for the two concurrent requests: firstRequestFinished says whether one has
     * already answered, and firstResponseType holds that answer so the second handler can combine
     * them.
     */
    boolean firstRequestFinished = false;
    RalbenixSession.ResponseType firstResponseType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_church_member, container, false);

        memberList = view.findViewById(R.id.lvChurches);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        //  need to check if connectionInfo is set, otherwise might not be logged in
        if (((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();
        }
    }

    /**
     * Runs on every resume once a connection exists; it must follow onCreateView because it looks
     * up views from view, and it casts the host activity to ChurchInfoSuper.
     */
    public void fragmentSetup() {

        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ((ChurchInfoSuper) requireActivity()).churchViewModel.currentTab = ChurchInfoSuper.ChurchTabs.MEMBERS;
        memberList = view.findViewById(R.id.lvChurches);

        //  fix scrollbar for android 4.4 (API 19)
        if (Build.VERSION.SDK_INT == 19) {
            memberList.setFastScrollAlwaysVisible(true);
        }

        progressBar = view.findViewById(R.id.pbSpinner);

        progressBar.setVisibility(View.INVISIBLE);

        churchLabel = view.findViewById(R.id.tvName);
        churchLabel.setText(((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.name);

        // Any host other than ChurchInfoPhone is cast to ChurchInfoTablet: the name label is
        // hidden there and the tablet activity adjusts its own views.
        if (requireActivity().getClass() != ChurchInfoPhone.class) {
            churchLabel.setVisibility(View.GONE);
            ((ChurchInfoTablet) requireActivity()).setVisibility();
        }

        memberTypeRadioButton = view.findViewById(R.id.radioMemberType);

        // Index 0 means current members and 1 means past members; the value lives in the view
        // model so the choice outlasts this fragment instance. The unchecked button stays disabled
        // until a list is bound, so the user cannot switch to a list that is still loading; the
        // load methods re-enable both.
        if (((ChurchInfoSuper) requireActivity()).churchViewModel.membersRadioGroupIndex == 0) {
            memberTypeRadioButton.check(R.id.rCurrent);
            memberTypeRadioButton.getChildAt(0).setEnabled(true);
            memberTypeRadioButton.getChildAt(1).setEnabled(false);
            memberTypeRadioButton.setOnCheckedChangeListener(this);

            //  need to make this call in case the selectedChurch doesn't contain current members
            if (((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.currentMembers == null) {
                // getMembers fetches both lists, not just this one; the flag set next is read only
                // after both responses have arrived.
                getMembers();
                loadingCurrentMembers = true;
            }
            else {
                loadCurrentMembersDirectly();
            }
        }
        else {
            memberTypeRadioButton.check(R.id.rPast);
            memberTypeRadioButton.getChildAt(0).setEnabled(false);
            memberTypeRadioButton.getChildAt(1).setEnabled(true);
            memberTypeRadioButton.setOnCheckedChangeListener(this);

            //  need to make this call in case the selectedChurch doesn't contain past members
            if (((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.pastMembers == null) {
                getMembers();
                loadingPastMembers = true;
            }
            else {
                loadPastMembersDirectly();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Loads straight from selectedChurch, because getMembers stores both lists there together
        // and both buttons are enabled only after a load has run.
        if (checkedId == R.id.rCurrent) {
            ((ChurchInfoSuper)requireActivity()).churchViewModel.membersRadioGroupIndex = 0;
            loadCurrentMembersDirectly();
        }
        else if (checkedId == R.id.rPast) {
            ((ChurchInfoSuper)requireActivity()).churchViewModel.membersRadioGroupIndex = 1;
            loadPastMembersDirectly();
        }
    }

    /**
     * Starts the past and current member queries for the selected church in parallel and shows the
     * spinner until the pair has answered.
     */
    private void getMembers() {

        progressBar.setVisibility(View.VISIBLE);

        int churchID = ((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.churchID;

        gettingMembers = true;

        //  query members list
        final ChurchMemberAPI pastMembersAPI = new ChurchMemberAPI(getSession(), churchID, false);

        // Whichever handler runs second reports the combined result: if the first answer was OK,
        // the second one decides; otherwise the first failure is kept. For example, if past
        // returns an error and current then returns OK, churchRequestFinished receives the error
        // and nothing is stored.
        pastMembersAPI.sessionResponseHandler = (responseType) -> {
            pastMembers = pastMembersAPI.members;

            if (firstRequestFinished) {
                churchRequestFinished(firstResponseType == RalbenixSession.ResponseType.OK ? responseType : firstResponseType);
            }
            firstResponseType = responseType;
            firstRequestFinished = true;
        };

        final ChurchMemberAPI currentMembersAPI = new ChurchMemberAPI(getSession(), churchID, true);

        currentMembersAPI.sessionResponseHandler = (responseType) -> {

            currentMembers = currentMembersAPI.members;

            if (firstRequestFinished) {
                churchRequestFinished(firstResponseType == RalbenixSession.ResponseType.OK ? responseType : firstResponseType);
            }
            firstResponseType = responseType;
            firstRequestFinished = true;
        };

        // Reset before either request starts, so a finished earlier pair cannot make the first new
        // response look like the second.
        firstRequestFinished = false;

        //  load types in background threads
        pastMembersAPI.execute();
        currentMembersAPI.execute();
    }

    /**
     * Binds the current list cached on selectedChurch and clears the highlight that setRecord
     * left, stopping at the first flagged member, so returning from a detail screen shows no stale
     * selection. The for-each loop throws if that list is still null.
     */
    private void loadCurrentMembersDirectly() {

        progressBar.setVisibility(View.INVISIBLE);

        for (ChurchMember member : ((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.currentMembers) {
            if (member.indvInfo.selected == 1) {
                member.indvInfo.selected = 0;
                break;
            }
        }

        currentMemberAdapter = new ChurchMemberAdapter(requireActivity(),
                R.layout.simple_detail_list_row, ((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.currentMembers);

        currentMemberAdapter.notifyDataSetChanged();

        memberTypeRadioButton.getChildAt(0).setEnabled(true);
        memberTypeRadioButton.getChildAt(1).setEnabled(true);

        displayMembers(currentMemberAdapter);
    }

    /**
     * Binds the freshly fetched currentMembers field; churchRequestFinished calls it after the
     * lists have also been copied to selectedChurch.
     */
    public void loadCurrentMembers() {

        progressBar.setVisibility(View.INVISIBLE);

        currentMemberAdapter = new ChurchMemberAdapter(requireActivity(),
                R.layout.simple_detail_list_row, currentMembers);

        memberTypeRadioButton.getChildAt(0).setEnabled(true);
        memberTypeRadioButton.getChildAt(1).setEnabled(true);

        displayMembers(currentMemberAdapter);
    }

    /**
     * Same as loadCurrentMembersDirectly but for the past list; here displayMembers is what hides
     * the spinner.
     */
    private void loadPastMembersDirectly() {

        for (ChurchMember member : ((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.pastMembers) {
            if (member.indvInfo.selected == 1) {
                member.indvInfo.selected = 0;
                break;
            }
        }

        pastMemberAdapter = new ChurchMemberAdapter(requireActivity(),
                R.layout.simple_detail_list_row, ((ChurchInfoSuper) requireActivity()).churchViewModel.selectedChurch.pastMembers);

        pastMemberAdapter.notifyDataSetChanged();

        memberTypeRadioButton.getChildAt(0).setEnabled(true);
        memberTypeRadioButton.getChildAt(1).setEnabled(true);

        displayMembers(pastMemberAdapter);
    }

    /**
     * Binds the fetched pastMembers field after a successful combined response.
     */
    public void loadPastMembers() {

        pastMemberAdapter = new ChurchMemberAdapter(requireActivity(),
                R.layout.simple_detail_list_row, pastMembers);

        memberTypeRadioButton.getChildAt(0).setEnabled(true);
        memberTypeRadioButton.getChildAt(1).setEnabled(true);

        displayMembers(pastMemberAdapter);
    }

    /**
     * Each call installs a new click listener tied to the given adapter, so the refresh after a
     * tap redraws whichever list is currently shown.
     */
    public void displayMembers(final ChurchMemberAdapter memAdapter) {

        progressBar.setVisibility(View.INVISIBLE);

        memberList.setAdapter(memAdapter);

        memberList.setOnItemClickListener((adapterView, view, i, l) -> {
            // Launch the detail activity
            if (((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().hasIndividualsApp()) {
                setRecord(i);
                // Redraws the rows so the moved selected flag shows.
                memAdapter.notifyDataSetChanged();
            }
            else {
                new AlertDialog.Builder(
                        new ContextThemeWrapper(requireActivity(), R.style.AlertDialogCustom))
                        .setTitle("Error")
                        .setMessage("This device is not provisioned to see individual information")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Records the tapped position on the activity and moves the selected flag from the previously
     * chosen individual to this row's member through selectedIndv. It then opens that member's
     * details.
     */
    private void setRecord(int position) {

        ((ChurchInfoSuper) requireActivity()).indvPosition = position;
        ChurchMember member;
        // The position refers to the list view, whose adapter may hold either the current or the
        // past members, so the item is read from the view rather than from a member list.
        member = (ChurchMember) memberList.getItemAtPosition(position);

        //  unselect last selection
        if (((ChurchInfoSuper) requireActivity()).selectedIndv != null) {
            ((ChurchInfoSuper) requireActivity()).selectedIndv.selected = 0;
        }

        ((ChurchInfoSuper) requireActivity()).selectedIndv = member.indvInfo;
        ((ChurchInfoSuper) requireActivity()).selectedIndv.selected = 1;

        loadSelection();
    }

    /**
     * Picks the tablet or phone detail activity from the application's tablet flag and passes the
     * selected individual's ID as SELECTED_ID.
     */
    private void loadSelection() {
        Intent intent;
        if (((RalbenixApplication) requireActivity().getApplication()).getTablet())
            intent = new Intent(requireActivity(), IndividualInfoTablet.class);
        else
            intent = new Intent(requireActivity(), IndividualInfoPhone.class);

        intent.putExtra("SELECTED_ID", ((ChurchInfoSuper) requireActivity()).selectedIndv.ID);

        startActivity(intent);
    }

    /**
     * Called once per getMembers with the combined result. The base requestFinished runs first,
     * and the lists are stored and bound only while the fragment is attached, since
     * requireActivity throws otherwise.
     */
    private void churchRequestFinished(RalbenixSession.ResponseType responseType) {

        requestFinished(responseType);

        if ((isAdded()) && (responseType == RalbenixSession.ResponseType.OK)) {

            ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.currentMembers = this.currentMembers;
            ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.pastMembers = this.pastMembers;

            // Each flag is cleared before its load, so only the list that fragmentSetup asked for
            // is bound.
            if (loadingCurrentMembers) {
                loadingCurrentMembers = false;
                loadCurrentMembers();
            }
            if (loadingPastMembers) {
                loadingPastMembers = false;
                loadPastMembers();
            }
        }
    }
}
