/*
 * Lists the visitation records of the individual held by the host activity, which must be an
 * IndividualInfoSuper and is handled as either IndividualInfoPhone or IndividualInfoTablet.
 * onResume calls fragmentSetup, which starts a VisitationRecordAPI request with this fragment as
 * handler; requestFinished then calls loadVisitationRecords to build the adapter and the click
 * handlers. The selection is shared through the activity's selectedVisitationRecord and each
 * record's selected flag, and setRecord opens a VisitationDetailFragment for it. A long press on a
 * record owned by the current user offers deletion through VisitationDeleteAPI, after which the
 * list is fetched again.
 */
package com.ralbenix.base.individuals.visitation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.Visitation.VisitationDeleteAPI;
import com.ralbenix.base.API.Visitation.VisitationRecordAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.base.models.VisitationRecordsAdapter;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;


public class VisitationRecordsFragment extends BaseFragment {
    View view;
    ProgressBar progressBar;
    Button buttonAdd;
    public ListView visitationList;

    VisitationRecordsAdapter adapterVisitationRecords;
    /**
     * Static, so every instance of this fragment shares the values last set by any onCreate or
     * onResume.
     */
    static String provision;
    static String token;
    TextView tvNotFound;

    /**
     * The latest fetch request; loadVisitationRecords reads its visitationRecords list, and
     * scrollListViewTo does nothing while it is null.
     */
    VisitationRecordAPI visitationRecordInfo;

    TermsAPI appTerms;

    /**
     * Set by deleteRecord so that requestFinished can tell a delete response from a list response.
     */
    Boolean deletingRow = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retrieve provision and token info
        provision = ((RalbenixApplication) getActivity().getApplication()).getProvisionCode();
        token = ((RalbenixApplication) getActivity().getApplication()).getToken();
        // Cached for the visitation term used in the empty-list message.
        appTerms = ((RalbenixApplication) getActivity().getApplication()).session.termsAPI;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_visitation_records, container, false);
        tvNotFound = view.findViewById(R.id.notFound);
        // Stays hidden until a load on the phone finds no records.
        tvNotFound.setVisibility(View.INVISIBLE);
        visitationList = (ListView) view.findViewById(R.id.lvVisitationRecords);
        progressBar = view.findViewById(R.id.pbSpinner);
        // Visible until loadVisitationRecords hides it; if no request is sent, it stays shown.
        progressBar.setVisibility(View.VISIBLE);
        buttonAdd = (Button) view.findViewById(R.id.action_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any owner and tmpOwner left on the activity's visOccurrence before the
                // add flow starts.
                if (((IndividualInfoSuper) getActivity()).visOccurrence != null) {
                    if (((IndividualInfoSuper) getActivity()).visOccurrence.tmpOwner != null) {
                        ((IndividualInfoSuper) getActivity()).visOccurrence.tmpOwner = null;
                    }
                    if (((IndividualInfoSuper) getActivity()).visOccurrence.owner != null) {
                        ((IndividualInfoSuper) getActivity()).visOccurrence.owner = null;
                    }
                }

                // Without connection info the button does nothing.
                if(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() == null) {
                    return;
                }
                // A useraccessID of 0 is treated as having no user access level, so an error
                // dialog is shown instead of the add flow.
                if(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().useraccessID != 0) {
                    boolean noClear = true;
                    // On the tablet the current selection is cleared first and noClear is passed
                    // as false; on the phone it stays true.
                    if(getActivity().getClass() == IndividualInfoTablet.class){
                        noClear = false;
                        unSelectVisitationRecord();
                    }
                    ((IndividualInfoSuper) getActivity()).addVisitation(v,noClear);
                } else {
                    String name = ((RalbenixApplication) getActivity().getApplication()).getAppName();
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    builder.setTitle("Error")
                            .setMessage("You do not have a user access level, so you cannot add pastoral records. Please contact your " + name + " Administrator to resolve this.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the token on every resume rather than keeping the value from onCreate.
        token = ((RalbenixApplication) getActivity().getApplication()).getToken();
        progressBar.setVisibility(View.VISIBLE);
        // Without connection info nothing is fetched and the spinner keeps showing.
        if(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null){
            fragmentSetup();
        }
    }
    public void fragmentSetup(){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATION;
        // The phone turns its navigation drawer on and titles the bar with the visitation term.
        // Any other host is cast to IndividualInfoTablet, so the activity must be one of the two
        // classes.
        if(getActivity().getClass() == IndividualInfoPhone.class){
            ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = true;
            if(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null) {
                ((IndividualInfoPhone) getActivity()).setNavBar(((RalbenixApplication) getActivity().getApplication()).session.termsAPI.term_visitation);
            }
        } else {
            if(getActivity().getClass() != IndividualInfoPhone.class){
                ((IndividualInfoTablet)getActivity()).setVisibility();
            }
        }
        getVisitationRecords();

    }
    public void getVisitationRecords(){

        progressBar.setVisibility(View.VISIBLE);
        // Hides the tablet's empty message while a fetch is under way.
        if(requireActivity().getClass() == IndividualInfoTablet.class){
            ((IndividualInfoTablet)requireActivity()).noneMessage.setVisibility(View.INVISIBLE);
        }

        // A request is sent only when the individual and the connection info are both present;
        // otherwise the spinner stays visible.
        if(((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo != null && ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv != null &&
                ((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null){
            int individualID = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv.id;
            visitationRecordInfo = new VisitationRecordAPI(this.getSession(), individualID);
            // Routes the response to this fragment's requestFinished.
            visitationRecordInfo.sessionResponseHandler = this;
            visitationRecordInfo.execute();
        }
    }

    public void loadVisitationRecords(){
        progressBar.setVisibility(View.INVISIBLE);
        // Runs when the fragment is still attached and the last fetch returned at least one
        // record; otherwise the else branch shows the empty message.
        if(getActivity() != null && visitationRecordInfo != null && visitationRecordInfo.visitationRecords.size() > 0){
            if(getActivity().getClass() == IndividualInfoTablet.class ){
                ((IndividualInfoTablet) getActivity()).noneMessage.setVisibility(View.INVISIBLE);
            }
            tvNotFound.setVisibility(View.INVISIBLE);
            // A new adapter is built on every load, using the deletable row layout.
            adapterVisitationRecords = new VisitationRecordsAdapter(getActivity(), R.layout.deletable_detail_list_row, this.visitationRecordInfo.visitationRecords);
            visitationList.setAdapter(adapterVisitationRecords);

            visitationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, final View v, int position, long id){
                    // The adapter is notified after setRecord so that the changed selected flags
                    // are redrawn.
                    setRecord(position);
                    adapterVisitationRecords.notifyDataSetChanged();
                }
            });
            visitationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                    // Clears the old selection flag and makes the pressed record the activity's
                    // selection, without setting that record's own selected flag.
                    unSelectVisitationRecord();
                    ((IndividualInfoSuper) getActivity()).selectedVisitationRecord = (VisitationRecord) visitationList.getItemAtPosition(pos);


                    // Only records whose userID matches the current useraccessID can be deleted; a
                    // long press on any other record shows nothing.
                    if( ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.userID == ((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().useraccessID){


                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

                        builder.setTitle("Warning");
                        builder.setMessage("Are you sure you want to delete? This cannot be undone.");

                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // deleteRecord reads its IDs from the selection set just
                                        // above.
                                        deleteRecord();

                                        // Shows the spinner; the list is fetched again once the
                                        // delete has finished.
                                        progressBar.setVisibility(View.VISIBLE);

                                        // On the tablet with a right frame, the first row of the
                                        // current list is selected at once, before the new list
                                        // arrives.
                                        if (getActivity().getClass() == IndividualInfoTablet.class
                                                && getActivity().findViewById(R.id.fragFrameRight) != null
                                                && visitationRecordInfo.visitationRecords.size() > 0
                                                && getActivity().getClass() == IndividualInfoTablet.class) {
                                            setRecord(0);
                                            adapterVisitationRecords.notifyDataSetChanged();
                                        }

                                        dialog.cancel();

                                    }
                                });

                        builder.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        builder.show();
                    }
                    // Returning true consumes the long press, so onItemClick is not also fired.
                    return true;
                }
            });

            // On the phone no record is selected automatically, since setRecord there would
            // replace the left frame with the detail view.
            int n = visitationRecordInfo.visitationRecords.size();
            if(getActivity().getClass() == IndividualInfoTablet.class){
                // The tablet reselects the record held in updateVisitationRecord when isEqualTo
                // finds it. For example, with three records and a match at index 2, setRecord(2)
                // runs; with no match, the first record is selected.
                if (((IndividualInfoTablet) getActivity()).updateVisitationRecord != null) {
                    boolean found = false;
                    for (int i = 0; i < n; i++) {
                        if (((IndividualInfoTablet) getActivity()).updateVisitationRecord.isEqualTo(visitationRecordInfo.visitationRecords.get(i))) {
                            setRecord(i);
                            adapterVisitationRecords.notifyDataSetChanged();
                            found = true;
                            break;
                        }
                    }
                    ((IndividualInfoTablet) getActivity()).updateVisitationRecord = null;
                    if (!found) {
                        setRecord(0);
                        adapterVisitationRecords.notifyDataSetChanged();
                    }
                } else {
                    setRecord(0);
                    adapterVisitationRecords.notifyDataSetChanged();
                }


                // Scrolls to the first record whose selected flag is set, or to the top when none
                // is set.
                int index = 0;
                for(int i = 0; i < visitationRecordInfo.visitationRecords.size(); i++){
                    if(visitationRecordInfo.visitationRecords.get(i).selected){
                        index = i;
                        break;
                    }
                }
                scrollListViewTo(index);

            }
        }else{
            // For example, a term of "Visits" gives "No Visits Found!". This branch also runs when
            // the activity is gone or no request was made.
            String noRecordFound = "No " + appTerms.term_visitation + " Found!";
            ((IndividualInfoSuper)getActivity()).selectedVisitationRecord = null;
            if(getActivity().getClass() == IndividualInfoTablet.class ){
                ((IndividualInfoTablet) getActivity()).noneMessage.setText(noRecordFound);
                ((IndividualInfoTablet) getActivity()).noneMessage.setVisibility(View.VISIBLE);
                // Empties the tablet's right pane so no earlier record's detail is left showing.
                setBlankDetailView();
            } else {
                tvNotFound.setText(noRecordFound);
                tvNotFound.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Moves the selection to the row at recordNum: the previous record's flag is cleared, the new
     * record is stored on the activity, and the detail fragment is shown. The position must exist
     * in the list, because the selected flag is set on the item returned.
     */
    private void setRecord(int recordNum) {
        if(((IndividualInfoSuper)getActivity()).selectedVisitationRecord != null){
            ((IndividualInfoSuper)getActivity()).selectedVisitationRecord.selected = false;
        }
        ((IndividualInfoSuper)getActivity()).selectedVisitationRecord = (VisitationRecord) visitationList.getItemAtPosition(recordNum);
        ((IndividualInfoSuper)getActivity()).selectedVisitationRecord.selected = true;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        VisitationDetailFragment fragmentVisitationDetail = new VisitationDetailFragment();

        // On the phone the detail view replaces the left frame and is put on the back stack, so
        // Back returns to the list; the bar changes to "Back" and the tab to VISITATIONDETAIL.
        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ft.replace(R.id.fragFrameLeft, fragmentVisitationDetail,"VISDETAIL");
            ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) getActivity()).setNavBar("Back");
            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATIONDETAIL;
            ft.addToBackStack(null);
            ft.commit();
        } else { // if on tablet
            // On the tablet the detail view is placed only when the right frame exists; without
            // it, only the selection changes.
            if (getActivity().findViewById(R.id.fragFrameRight) != null) {
                ft.replace(R.id.fragFrameRight, fragmentVisitationDetail, "VISDETAIL");
                ft.commit();
            }
        }
    }

    /**
     * Fills the right frame, when it exists, with a detail fragment while the selection is null,
     * for the case where no records exist.
     */
    public void setBlankDetailView() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        VisitationDetailFragment fragmentVisitationDetail = new VisitationDetailFragment();

        if(requireActivity().findViewById(R.id.fragFrameRight) != null) {
            ft.replace(R.id.fragFrameRight, fragmentVisitationDetail, "PASDETAIL");
            ft.commit();
        }
    }
    /**
     * Requires a selected record; its indvID and visitationID identify the row to remove.
     */
    public void deleteRecord(){
        int individualID = ((IndividualInfoSuper)requireActivity()).selectedVisitationRecord.indvID;

        int visitationID = ((IndividualInfoSuper)requireActivity()).selectedVisitationRecord.visitationID;

        VisitationDeleteAPI deleteRecord = new VisitationDeleteAPI(this.getSession(), individualID,  visitationID);
        deleteRecord.sessionResponseHandler = this;
        // Set before execute, so the flag is already in place when the response arrives.
        deletingRow = true;
        deleteRecord.execute();
    }

    // handle returned data
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType){

        super.requestFinished(responseType);

        // Responses that come back when the fragment is no longer added, or that are not OK, are
        // ignored, and the spinner stays as it was.
        if(this.isAdded() && (responseType == RalbenixSession.ResponseType.OK)){
            // After a delete, the flag is reset and a fresh fetch starts before
            // loadVisitationRecords runs; when that fetch returns OK, this method runs again with
            // the new list.
            if(deletingRow){
                deletingRow = false;
                getVisitationRecords();
            }
            loadVisitationRecords();
        }
    }

    /**
     * Clears only the selected flag; the activity still holds the record as its selection.
     */
    public void unSelectVisitationRecord(){
        //deselect the current selected visitation record
        if(((IndividualInfoSuper)requireActivity()).selectedVisitationRecord != null) {
            ((IndividualInfoSuper)requireActivity()).selectedVisitationRecord.selected = false;
            if(adapterVisitationRecords != null) {
                adapterVisitationRecords.notifyDataSetChanged();
            }
        }
    }
    /**
     * Marks the given record and stores it on the activity without clearing the previous record's
     * flag, so callers clear it first if needed.
     */
    public void selectRecord(VisitationRecord selectedRecord){
        selectedRecord.selected = true;
        ((IndividualInfoSuper)requireActivity()).selectedVisitationRecord = selectedRecord;
        if(adapterVisitationRecords != null) {
            adapterVisitationRecords.notifyDataSetChanged();
        }
    }
    private void scrollListViewTo(final int index) {
        if (visitationRecordInfo != null) {
            // Posted to the list's queue so that setSelection runs after the adapter set during
            // this load has been applied.
            visitationList.post(new Runnable() {
                @Override
                public void run() {
                    visitationList.setSelection(index);
                }
            });
        }
    }
}
