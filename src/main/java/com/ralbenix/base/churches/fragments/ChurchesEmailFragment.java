/*
 * Lists church email contacts and lets the user pick rows one at a time or all at once, then
 * passes the choice to the host activity's emailSelected or emailAll through the compose button.
 * Rows come from the application-wide churchEmailList cache. When that cache is missing, or a new
 * church search was run, they come from a ChurchesEmailsAPI request whose reply reaches
 * loadChurchEmails through requestFinished. Selection is kept in step in three places: the
 * selected flag on each ChurchEmail, the fragment's selectedRows, and the activity's
 * selectedEmailIds. fragmentSetup runs on each resume that has a connection and wires every
 * button; onDestroyView clears the flags and ids again.
 */
package com.ralbenix.base.churches.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralbenix.base.API.ChurchesEmailsAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.base.churches.models.ChurchEmail;
import com.ralbenix.base.churches.models.ChurchEmailsAdapter;
import com.ralbenix.base.stickylistheaders.StickyListHeadersListView;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;

public class ChurchesEmailFragment extends BaseFragment {

    ProgressBar progressBar;
    StickyListHeadersListView churchList;
    ChurchesEmailsAPI churchEmailsRecord;
    public ChurchEmailsAdapter churchEmailsAdapter;
    /**
     * Chooses what the compose button does: EMAIL_SELECTED after a row tap leaves at least one row
     * picked, EMAIL_ALL after select-all picks rows, and EMAIL_NONE after setup or after
     * select-all clears.
     */
    public ShareAction currentShareAction;

    /**
     * The fragment's own list of picked rows; its size alone decides whether compose is enabled.
     */
    List<ChurchEmail> selectedRows;

    public ImageButton cancelButton;
    public ImageButton composeButton;
    public ImageButton selectAllButton;

    View view;

    /**
     * Holds the select-all toggle. True means the next press clears every selected row.
     */
    boolean didSelectAll = false;

    public enum ShareAction{
        EMAIL_ALL,
        EMAIL_SELECTED,
        EMAIL_NONE
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because fragmentSetup looks up its widgets in this view on each resume.
        view = inflater.inflate(R.layout.fragment_emails_church_select, container, false);

        ((ChurchInfoSuper) requireActivity()).churchViewModel.currentTab = ChurchInfoSuper.ChurchTabs.SELEMAIL;

        //setup layout containers
        churchList = view.findViewById(R.id.lvEmails);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unselectEmails();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Without connection info nothing is wired up, so the buttons, progress bar and
        // selectedRows stay unset.
        if(((RalbenixApplication)requireActivity().getApplication()).getConnectionInfo() != null)
            fragmentSetup();
    }

    public void fragmentSetup(){
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        currentShareAction = ShareAction.EMAIL_NONE;

        //setup layout containers
        churchList = view.findViewById(R.id.lvEmails);
        // Fast scroll is forced visible on API level 19 only.
        if(android.os.Build.VERSION.SDK_INT == 19)
            churchList.setFastScrollAlwaysVisible(true);


        progressBar = view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.INVISIBLE);

        didSelectAll = false;

        selectedRows = new ArrayList<>();
        selectedRows.clear();
        // Row flags and the activity's ids start empty too, in step with selectedRows.
        unselectEmails();

        composeButton = view.findViewById(R.id.bComposeEmail);
        composeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EMAIL_NONE matches neither branch, so a press in that state does nothing.
                if(currentShareAction == ShareAction.EMAIL_SELECTED){
                    ((ChurchInfoSuper)requireActivity()).emailSelected();
                }
                else if(currentShareAction == ShareAction.EMAIL_ALL) {
                    ((ChurchInfoSuper)requireActivity()).emailAll();
                }
            }
        });
        // Stays disabled until a tap or select-all leaves at least one row in selectedRows.
        composeButton.setEnabled(false);

        selectAllButton = view.findViewById(R.id.bSelectAll);

        selectAllButton.setOnClickListener(
                new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {

                        // Reads the application-wide cached list, which is the same list
                        // displayEmails was given on either load path.
                        ArrayList images = ((BaseApplication) requireContext().getApplicationContext()).churchEmailList;

                        if(didSelectAll){
                            didSelectAll = false;

                            for (int i = 0; i < images.size(); i++) {
                                ChurchEmail e = (ChurchEmail) images.get(i);

                                // Every selected row is cleared, including rows without an email
                                // that were picked by hand. If no row has an email, compose stays disabled.
                                if(e.selected) {
                                    e.selected = false;

                                    // The row and its id are dropped together so selectedRows and
                                    // the activity's selectedEmailIds stay in step. Boxing the id
                                    // with Integer.valueOf makes remove treat it as a value,
                                    // whereas a bare int passed to a List would be read as an
                                    // index.
                                    selectedRows.remove(e);
                                    ((ChurchInfoSuper) requireActivity()).selectedEmailIds.remove(Integer.valueOf(e.attributes.contactEmailId));
                                }

                            }
                            currentShareAction = ShareAction.EMAIL_NONE;
                        }
                        else{
                            didSelectAll = true;

                            ArrayList<ChurchEmail> selectedImages = ((BaseApplication) requireActivity().getApplication()).churchEmailList;

                            for (int i = 0; i < selectedImages.size(); i++) {
                                ChurchEmail e = selectedImages.get(i);

                                // Rows already picked by hand are skipped, so no id is added twice.
                                if(e.hasEmail() && !e.selected) {
                                    e.selected = true;

                                    selectedRows.add(e);
                                    ((ChurchInfoSuper) requireActivity()).selectedEmailIds.add(Integer.valueOf(e.attributes.contactEmailId));
                                }
                            }

                            // Set even when some rows were picked by hand earlier, so compose then
                            // calls emailAll rather than emailSelected.
                            currentShareAction = ShareAction.EMAIL_ALL;
                        }

                        // Example: if none of three rows has an email, select-all leaves
                        // selectedRows empty, so compose stays off even though the action is
                        // EMAIL_ALL.
                        composeButton.setEnabled(selectedRows.size() > 0);
                        // Redraws the rows so each changed selected flag shows.
                        churchEmailsAdapter.notifyDataSetChanged();

                    }
                }
        );

        cancelButton = view.findViewById(R.id.bCancel);

        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if ((requireActivity().getClass() == ChurchInfoPhone.class)){
                            ((ChurchInfoSuper)requireActivity()).fromEmailFragToChurchRecordFrag();
                        }
                        else {

                            ((ChurchInfoSuper)requireActivity()).fromEmailFragToChurchRecordFragTablet();
                        }

                    }
                }
        );

        // The test is for the exact class, so any activity other than ChurchInfoPhone takes the
        // tablet branch and is cast to ChurchInfoTablet.
        if ((requireActivity().getClass() == ChurchInfoPhone.class)){
            ((ChurchInfoPhone) requireActivity()).setNavBar("Back");
        }
        else {
            ((ChurchInfoTablet)requireActivity()).setNavBar("Back");
            ((ChurchInfoTablet)requireActivity()).setVisibility();
        }

        // Fetches when nothing is cached or a search was run since the last load; the flag is
        // cleared first so later resumes reuse the cache.
        if(((BaseApplication) requireContext().getApplicationContext()).churchEmailList == null ||
                ((BaseApplication) requireContext().getApplicationContext()).usedChurchSearch){

            ((BaseApplication) requireContext().getApplicationContext()).usedChurchSearch = false;

            getChurchEmails();
        }
        else {

            loadChurchEmailsDirectly();
        }
    }


    /**
     * Shows the spinner and starts the request with the stored church search, encoded as on the
     * churches screen; the reply arrives in requestFinished, which calls loadChurchEmails.
     */
    public void getChurchEmails() {
        progressBar.setVisibility(View.VISIBLE);

        String churchSearch = ((BaseApplication) requireActivity().getApplication()).churchSearch;

        churchEmailsRecord = new ChurchesEmailsAPI(getSession(), ChurchesRecordFragment.encodeSearch(churchSearch));
        churchEmailsRecord.sessionResponseHandler = this;
        churchEmailsRecord.execute();
    }

    private void loadChurchEmailsDirectly(){
        ArrayList<ChurchEmail> images = ((BaseApplication) requireContext().getApplicationContext()).churchEmailList;
        displayEmails(images);
    }

    /**
     * Stores the fetched list as the shared cache before showing it, so the next setup can take
     * the loadChurchEmailsDirectly path. The cast through Object lets this compile whatever type
     * churchEmails is declared as; the generic element type is not checked at run time.
     */
    public void loadChurchEmails(){
        ((BaseApplication) requireContext().getApplicationContext()).churchEmailList = (ArrayList<ChurchEmail>)(Object)churchEmailsRecord.churchEmails;

        ArrayList<ChurchEmail> images = (ArrayList<ChurchEmail>)(Object)churchEmailsRecord.churchEmails;

        displayEmails(images);
    }

    /**
     * Ends the loading state and builds a new adapter on each call. Taps read rows back with
     * getItemAtPosition, so they act on the items the list view shows.
     */
    private void displayEmails(ArrayList<ChurchEmail> images){

        progressBar.setVisibility(View.INVISIBLE);
        selectAllButton.setEnabled(true);
        cancelButton.setEnabled(true);

        churchEmailsAdapter = new ChurchEmailsAdapter(requireActivity(), R.layout.image_detail_list_row, (ArrayList<ChurchEmail>)images);

        churchList.setAdapter(churchEmailsAdapter);
        churchList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                        setEmailRecord(position);
                        churchEmailsAdapter.notifyDataSetChanged();
                    }
                }
        );
    }


    /**
     * Records the tapped row on the activity as selectedChurchEmail, even when the tap unpicks it.
     * When the last row is unpicked the action is not reset, but compose is then disabled so the
     * action cannot be used.
     */
    private void setEmailRecord(int position){

        ((ChurchInfoSuper) requireActivity()).selectedChurchEmail = (ChurchEmail)churchList.getItemAtPosition(position);

        toggleSelectedEmail((ChurchEmail)churchList.getItemAtPosition(position));

        composeButton.setEnabled(selectedRows.size() > 0);
        if(selectedRows.size() > 0)
            currentShareAction = ShareAction.EMAIL_SELECTED;

    }

    /**
     * Flips one row's flag and adds or removes the row in selectedRows and its id in the
     * activity's ids together. Unlike select-all it does not check hasEmail, so any row can be
     * picked this way.
     */
    private void toggleSelectedEmail(ChurchEmail e){
        if(!e.selected) {
            e.selected = true;

            selectedRows.add(e);
            ((ChurchInfoSuper) requireActivity()).selectedEmailIds.add(Integer.valueOf(e.attributes.contactEmailId));
        }
        else {
            e.selected = false;

            selectedRows.remove(e);
            ((ChurchInfoSuper) requireActivity()).selectedEmailIds.remove(Integer.valueOf(e.attributes.contactEmailId));
        }

        if(selectedRows.size() > 0)
            currentShareAction = ShareAction.EMAIL_SELECTED;
    }

    /**
     * Clears every flag in the cache and all of the activity's ids but leaves selectedRows as it
     * is; fragmentSetup replaces selectedRows itself.
     */
    private void unselectEmails(){
        ArrayList<ChurchEmail> emails = ((BaseApplication) requireActivity().getApplication()).churchEmailList;
        // the list and adapter are not set until emails have been loaded
        if (emails != null) {
            for (ChurchEmail record : emails) {
                if(record.selected)
                    record.selected = false;
            }
        }
        ((ChurchInfoSuper) requireActivity()).selectedEmailIds.clear();
        if (churchEmailsAdapter != null)
            churchEmailsAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType response){
        super.requestFinished(response);

        // The reply can arrive after the fragment is detached, and without this check
        // requireActivity and requireContext in loadChurchEmails would throw. Only an OK reply
        // loads the list.
        if(isAdded()) {
            if (response == RalbenixSession.ResponseType.OK) {
                loadChurchEmails();
            }
        }
    }
}
