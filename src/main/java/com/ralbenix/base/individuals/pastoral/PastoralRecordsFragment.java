/*
 * Shows the pastoral records of the individual held in the host activity's view model as a list.
 * PastoralRecordAPI loads the records and PastoralDeleteAPI deletes one, and both report back to
 * requestFinished. onResume calls fragmentSetup, which sets up the phone or tablet screen and
 * starts the fetch; requestFinished then either refetches after a delete or fills the list through
 * loadPastoralRecords. The current selection is kept in two places that setRecord keeps in step:
 * selectedPastoralRecord on the host activity and each record's selected flag. Choosing a record
 * opens PastoralDetailFragment, in the left frame with a back-stack entry on phone or in the right
 * frame on tablet.
 */
package com.ralbenix.base.individuals.pastoral;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.Pastoral.PastoralDeleteAPI;
import com.ralbenix.base.API.Pastoral.PastoralRecordAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.individuals.pastoral.models.PastoralRecord;
import com.ralbenix.base.individuals.pastoral.models.PastoralRecordsAdapter;
import com.ralbenix.base.models.IndividualFullInfo;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

public class PastoralRecordsFragment extends BaseFragment {

    public ListView pastoralList;
    TextView tvNotFound;
    Button buttonAdd;

    ProgressBar progressBar;
    PastoralRecordsAdapter adapterPastoralRecords;

    TermsAPI appTerms;
    PastoralRecordAPI pastoralRecordInfo;
    /**
     * Set just before a delete request so that requestFinished refetches the list instead of
     * trying to render the delete response; it is cleared when that response arrives OK.
     */
    Boolean deletingRow = false;
    public boolean isCreatingRecord = false;
    private int primaryColor;

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Resolved once here and passed to every new PastoralRecordsAdapter built in
        // loadPastoralRecords.
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primary);
        appTerms =((RalbenixApplication) getActivity().getApplication()).session.termsAPI;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitation_records, container, false);

        tvNotFound = (TextView)view.findViewById(R.id.notFound);
        tvNotFound.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar)view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.VISIBLE);

        pastoralList = (ListView) view.findViewById(R.id.lvVisitationRecords);

        buttonAdd = (Button)view.findViewById(R.id.action_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears any owner left on the activity's pending pastoral occurrence so that a
                // new record does not start with an owner picked earlier.
                if(((IndividualInfoSuper)getActivity()).pasOccurrence != null){
                    if (((IndividualInfoSuper)getActivity()).pasOccurrence.tmpOwner != null) {
                        ((IndividualInfoSuper)getActivity()).pasOccurrence.tmpOwner = null;
                    }
                    if (((IndividualInfoSuper)getActivity()).pasOccurrence.owner != null) {
                        ((IndividualInfoSuper)getActivity()).pasOccurrence.owner = null;
                    }
                }
                // Without connection info there is no user access ID to check, so the tap does
                // nothing.
                if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() == null) {
                    return;
                }
                // A useraccessID of 0 shows the error dialog below instead of starting the add
                // flow.
                if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().useraccessID != 0) {
                    // Exact class comparison: only IndividualInfoPhone counts as phone, and
                    // subclasses or other activities are treated as tablet.
                    boolean phone = (getActivity().getClass() == IndividualInfoPhone.class);
                    // Clears the highlight on the current selection before the add form opens, so
                    // no row looks selected while adding.
                    unSelectPastoralRecord();
                    ((IndividualInfoSuper)getActivity()).addPastoral(v, phone);
                } else {
                    String appName =((RalbenixApplication) getActivity().getApplication()).getAppName();
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                            getActivity(), R.style.AlertDialogCustom));
                    builder.setTitle("Error")
                            .setMessage("You do not have a user access level, so you cannot add pastoral records. Please contact your " + appName + " Administrator to resolve this.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }});
        return view;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Setup and fetch run only once connection info exists; otherwise the spinner set in
        // onCreateView stays visible.
        if(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo()!= null){
            fragmentSetup();
        }
    }

    public void fragmentSetup(){
        progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PASTORAL;

        // The phone activity gets a navigation drawer and a nav bar titled with the session's
        // pastoral term; any other activity is cast to IndividualInfoTablet and asked to update
        // its visibility.
        if(getActivity().getClass() == IndividualInfoPhone.class){
            ((IndividualInfoSuper) getActivity()).needsNavigationDrawer = true;

            if(((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null){
                ((IndividualInfoPhone)getActivity()).setNavBar(getSession().termsAPI.term_pastoral);
            }
        } else{
            if(getActivity().getClass() != IndividualInfoPhone.class){
                ((IndividualInfoTablet)getActivity()).setVisibility();
            }
        }
        getPastoralRecords();
    }

    public void getPastoralRecords(){
        progressBar.setVisibility(View.VISIBLE);
        // requireActivity throws if the fragment is detached, unlike the getActivity calls
        // elsewhere.
        IndividualFullInfo indv = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv;
        // With no individual or no connection the fragment backs out through onBackPressed instead
        // of fetching.
        if (indv != null &&((RalbenixApplication) getActivity().getApplication()).getConnectionInfo() != null){
            pastoralRecordInfo = new PastoralRecordAPI(getSession(), indv.id);
            // Routes the response to requestFinished, which calls loadPastoralRecords on OK.
            pastoralRecordInfo.sessionResponseHandler = this;
            pastoralRecordInfo.execute();
        } else {
            getActivity().onBackPressed();
        }
    }

    public void loadPastoralRecords() {
        progressBar.setVisibility(View.INVISIBLE);
        // A missing API object or an empty result falls through to the not-found branch below.
        if (getActivity() != null && pastoralRecordInfo != null && pastoralRecordInfo.pastoralRecords.size() > 0) {

            if(getActivity().getClass() == IndividualInfoTablet.class){
                ((IndividualInfoTablet)getActivity()).noneMessage.setVisibility(View.INVISIBLE);
            }
            tvNotFound.setVisibility(View.INVISIBLE);

            adapterPastoralRecords = new PastoralRecordsAdapter(getActivity(), R.layout.simple_detail_list_row, primaryColor, pastoralRecordInfo.pastoralRecords);
            pastoralList.setAdapter(adapterPastoralRecords);

            pastoralList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // setRecord moves the selection and opens the detail; the notify call redraws
                    // rows so the highlight follows the tap.
                    setRecord(position);
                    adapterPastoralRecords.notifyDataSetChanged();
                }
            });

            pastoralList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                @Override public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    // Only the record's author may delete. The dialog appears only when the
                    // record's userID matches the signed-in useraccessID, and otherwise the long
                    // press is still consumed with no effect.
                    unSelectPastoralRecord();
                    ((IndividualInfoSuper)getActivity()).selectedPastoralRecord = (PastoralRecord) pastoralList.getItemAtPosition(position);
                    if(((IndividualInfoSuper)getActivity()).selectedPastoralRecord.userID == ((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().useraccessID) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                                getActivity(), R.style.AlertDialogCustom));
                        builder.setTitle("Warning");
                        builder.setMessage("Are you sure you want to delete? This cannot be undone.");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag must be set before the request starts so that its
                                // response triggers a refetch rather than loadPastoralRecords.
                                deletingRow = true;
                                deleteRecord();
                                if (getActivity().getClass() == IndividualInfoPhone.class) {
                                }
                                dialog.cancel();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        });

                        builder.show();
                    }
                    return true;
                }
            });

            //if this making a record
            int size = pastoralRecordInfo.pastoralRecords.size();
            int i;
            // On tablet a record is selected after each load: the row matching
            // updatePastoralRecord by isEqualTo, or the first row when there is no pending update.
            if(getActivity().getClass()==IndividualInfoTablet.class){
                if(((IndividualInfoTablet)getActivity()).updatePastoralRecord != null){
                    for(i = 0; i < size; i++){
                        if (((IndividualInfoTablet)getActivity()).updatePastoralRecord.isEqualTo(pastoralRecordInfo.pastoralRecords.get(i))) {
                            setRecord(i);
                            adapterPastoralRecords.notifyDataSetChanged();
                            break;
                        }
                    }
                    ((IndividualInfoTablet)getActivity()).updatePastoralRecord = null;
                } else {
                    setRecord(0);
                    adapterPastoralRecords.notifyDataSetChanged();
                }
                // Scrolls to the first selected row, falling back to index 0; for example, if the
                // saved record is the fifth row, noteIndex becomes 4.
                int noteIndex = 0;
                size = pastoralRecordInfo.pastoralRecords.size();
                for(i = 0; i < size; i ++){
                    if(pastoralRecordInfo.pastoralRecords.get(i).selected){
                        noteIndex = i;
                        break;
                    }
                }
                scrollListViewTo(noteIndex);
            }

        } else {
            // Built from the session term; if term_pastoral were "Notes", this would read "No
            // Notes Found".
            String s = "No " + appTerms.term_pastoral + " Found";

            ((IndividualInfoSuper)getActivity()).selectedPastoralRecord = null;
            if(getActivity().getClass()== IndividualInfoTablet.class){
                ((IndividualInfoTablet)getActivity()).noneMessage.setText(s);
                ((IndividualInfoTablet)getActivity()).noneMessage.setVisibility(View.VISIBLE);
                // On tablet, also replaces the right pane with a fresh detail fragment so that a
                // stale record is not left showing.
                setBlankDetailView();
            } else {
                tvNotFound.setText(s);
                tvNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRecord(int position){
        // Clears the flag on the previous record first, so at most one row is highlighted.
        if (((IndividualInfoSuper)getActivity()).selectedPastoralRecord != null) {
            ((IndividualInfoSuper)getActivity()).selectedPastoralRecord.selected = false;
        }
        ((IndividualInfoSuper)getActivity()).selectedPastoralRecord = (PastoralRecord) pastoralList.getItemAtPosition(position);
        ((IndividualInfoSuper)getActivity()).selectedPastoralRecord.selected = true;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        PastoralDetailFragment frag = new PastoralDetailFragment();
        // On phone the detail replaces the list in the left frame and goes on the back stack, so
        // Back returns to the list; the nav bar shows "Back" and the tab becomes PASTORALDETAIL.
        // On tablet, the right frame is used without a back-stack entry.
        if(getActivity().getClass() == IndividualInfoPhone.class) {
            transaction.replace(R.id.fragFrameLeft, frag, "PASDETAIL");
            ((IndividualInfoPhone)getActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone)getActivity()).setNavBar("Back");
            ((IndividualInfoPhone)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PASTORALDETAIL;
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (getActivity().findViewById(R.id.fragFrameRight) != null) {
            transaction.replace(R.id.fragFrameRight, frag, "PASDETAIL");
            transaction.commit();
        }
    }
    //remove any "detail" view
    private void setBlankDetailView() {
        // Puts a new PastoralDetailFragment in the right frame; on layouts without that frame
        // nothing is committed.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        PastoralDetailFragment frag = new PastoralDetailFragment();
        if (requireActivity().findViewById(R.id.fragFrameRight) != null) {
            transaction.replace(R.id.fragFrameRight, frag, "PASDETAIL");
            transaction.commit();
        }
    }

    public void deleteRecord(){
        // Needs selectedPastoralRecord to be non-null; the long-press handler sets it before the
        // confirm dialog can call this.
        int indvID = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.indvID;
        int pastoralID = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.pastoralID;
        PastoralDeleteAPI deleteRecord = new PastoralDeleteAPI(getSession(), indvID, pastoralID);
        deleteRecord.sessionResponseHandler = this;
        deleteRecord.execute();
    }

    @Override public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // Only OK responses that arrive while the fragment is attached are acted on beyond the
        // base class handling.
        if (isAdded() && responseType == RalbenixSession.ResponseType.OK) {
            if (deletingRow) {
                deletingRow = false;
                getPastoralRecords();
            } else {
                loadPastoralRecords();
            }
        }
    }

    /**
     * Only clears the selected flag and redraws; the selectedPastoralRecord reference stays on the
     * activity.
     */
    public void unSelectPastoralRecord() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IndividualInfoSuper iis = (IndividualInfoSuper) activity;
            if(iis.selectedPastoralRecord != null){
                iis.selectedPastoralRecord.selected = false;
                if (adapterPastoralRecords != null) adapterPastoralRecords.notifyDataSetChanged();
            }
        }
    }


    /**
     * Posted so that the selection applies after the ListView has laid out rows from the new
     * adapter.
     */
    private void scrollListViewTo(final int position){
        if (pastoralRecordInfo != null){
            pastoralList.post(new Runnable(){
                public void run() {
                    pastoralList.setSelection(position);
                }
            });
        }
    }

}
