/*
 * Shows an individual's own contact numbers as an editable list and drives the add, edit, cancel
 * and save steps of contact editing. The working list and queued changes live on the host activity
 * (editedContactNums, contactsForDB, contactEdited, isAddContact and related fields), so they
 * outlive this fragment while the detail screen edits them. Each button or row click sets the view
 * model's currentTab and then calls init() on a phone host or showTab() otherwise, so the host
 * redraws the right screen. On save, each queued ContactForDB becomes one ContactUpdateAPI
 * request, sent one at a time, and the result is reported through contactRequestFinished.
 */
package com.ralbenix.base.individuals.Contacts;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.API.ContactUpdateAPI;
import com.ralbenix.base.API.IndividualInfoAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.individuals.Contacts.model.ContactForDB;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.base.models.EditContactNumberAdapter;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class IndividualEditContactsFragment extends Fragment {

    /**
     * These views are bound in onCreateView, so fragmentSetup and loadContacts must only run after
     * it.
     */
    View view;
    TextView nameLabel;
    ListView contactList;
    EditContactNumberAdapter adapterContact;
    TextView tvNoContactInfo;
    Button btnCancel, btnAdd, btnSave;
    ProgressBar progressBar;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public IndividualEditContactsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_individual_edit_contact_list, container, false);

        contactList = (ListView) view.findViewById(R.id.lvContactInfo);

        nameLabel = (TextView) view.findViewById(R.id.tvName);

        LinearLayout contentFrame = (LinearLayout) view.findViewById(R.id.content_frame);

        //Remove the name Text view if the activity is a tablet
        if(requireActivity().getClass() == IndividualInfoTablet.class){
            // Only the layout loses the label; the field still points to it, so the setText calls
            // below still work but nothing is shown.
            contentFrame.removeView(nameLabel);
        }

        // The host activity must be an IndividualInfoSuper, or this cast throws
        // ClassCastException. If the info or its individual is missing, the name is left empty.
        IndividualInfoAPI indvInfo = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo;
        if(indvInfo != null && indvInfo.indv != null){
            nameLabel.setText(indvInfo.indv.fullName);
        }
        else{
            nameLabel.setText("");
        }

        tvNoContactInfo = (TextView) view.findViewById(R.id.tvNoContact);

        // Hidden at first; loadContacts only ever makes it visible and never hides it again.
        tvNoContactInfo.setVisibility(View.INVISIBLE);

        btnCancel = (Button) view.findViewById(R.id.bCancel);
        btnAdd = (Button) view.findViewById(R.id.bAdd);
        btnSave = (Button) view.findViewById(R.id.bSave);

        progressBar = (ProgressBar) view.findViewById(R.id.pbSpinner);
        return(view);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so coming back from the detail screen reloads the list from the
        // activity's working copy and binds the buttons again.
        fragmentSetup();
    }

    public void fragmentSetup(){
        // Keeps the soft keyboard hidden while the list is shown.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTS;

        // Set only for a tablet host; nothing in this fragment sets it back to false.
        if(requireActivity().getClass() == IndividualInfoTablet.class){
            ((IndividualInfoTablet)requireActivity()).isEditingContact = true;
        }

        progressBar.setVisibility(View.INVISIBLE);

        loadContacts();

        // Cancel drops every change. Setting editedContactNums to null makes the next loadContacts
        // rebuild the list from the individual info, and clearing contactsForDB means nothing
        // queued is ever sent.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTACT;
                ((IndividualInfoSuper)requireActivity()).editedContactNums = null;
                ((IndividualInfoSuper)requireActivity()).contactsForDB.clear();


                // The check uses the exact class, so any host that is not exactly
                // IndividualInfoPhone is cast to IndividualInfoTablet.
                if(requireActivity().getClass() == IndividualInfoPhone.class){
                    ((IndividualInfoPhone)requireActivity()).init();
                }
                else{
                    ((IndividualInfoTablet)requireActivity()).showTab();
                }
            }
        });


        // currentTab is set to CONTACT before saving so that the redraw after the save shows the
        // contact tab.
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTACT;

                // Each request is waited on inside saveContactsToDB, so the screen is only redrawn
                // after all requests have finished.
                saveContactsToDB();

                if(requireActivity().getClass() == IndividualInfoPhone.class){
                    ((IndividualInfoPhone)requireActivity()).init();
                }
                else{
                    ((IndividualInfoTablet)requireActivity()).showTab();
                }
            }
        });

        // isAddContact true with contactEdited null tells the detail screen to create a new entry,
        // and clearing selectedContactType means no type is preselected.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL;

                ((IndividualInfoSuper)requireActivity()).isAddContact = true;
                ((IndividualInfoSuper)requireActivity()).contactEdited = null;
                IndividualInfoSuper.selectedContactType = null;

                if(requireActivity().getClass() == IndividualInfoPhone.class){
                    ((IndividualInfoPhone)requireActivity()).init();
                }
                else{
                    ((IndividualInfoTablet)requireActivity()).showTab();
                }
            }
        });

    }


    /**
     * Sends the queued changes in list order. Entries without a master code ID, a type description
     * or a non-empty number are skipped. After the loop the activity is marked contactUpdated,
     * both lists are emptied and newContactID goes back to 0.
     */
    private void saveContactsToDB(){

        //The request method carries over to the next contact when the condition is unknown
        String condition = "post";

        for(ContactForDB contact : ((IndividualInfoSuper)requireActivity()).contactsForDB){

            //Check the contact for valid values
            if(contact.fgMasterCodeID == null){
                continue;
            }
            if(contact.typeDescr == null){
                continue;
            }
            if(contact.number == null || contact.number.equals("")){
                continue;
            }


            // Declared final so the anonymous handler below can read its contactNotFound flag.
            final ContactUpdateAPI contactUpdateAPI;

            // Read again for each entry; individualInfo and its indv must not be null here.
            int indvID = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv.id;

            int contactID = contact.ID;

            //Get the condition of the contact (new?, edited?, deleted?)
            switch(contact.condition){
                // For example, an entry with condition 1 is sent as "PUT" with its own ID as
                // contactID.
                case 0:
                    condition = "POST";
                    break;
                case 1:
                    condition = "PUT";
                    break;
                case 2:
                    condition = "DELETE";
                    break;
            }

            //Create the contact API and send the request
            contactUpdateAPI = new ContactUpdateAPI(((RalbenixApplication) requireActivity().getApplication()).session, condition, indvID, contactID,
                    contact.codeType, contact.typeDescr, contact.fgMasterCodeID, contact.number);

            // The handler is set before execute so it is in place when this request finishes, and
            // it reports this request's own contactNotFound.
            contactUpdateAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
                @Override
                public void requestFinished(RalbenixSession.ResponseType responseType) {
                    contactRequestFinished(responseType, contactUpdateAPI.contactNotFound);
                }
            };

            try {
                // get() blocks the calling thread until this request finishes. An interruption or
                // failure is only printed, and the loop goes on to the next entry.
                contactUpdateAPI.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        //Got through all the contacts, set that they have been saved, clear the arrays, and reset the new contact number counter
        ((IndividualInfoSuper)requireActivity()).contactUpdated = true;
        ((IndividualInfoSuper)requireActivity()).contactsForDB.clear();
        ((IndividualInfoSuper)requireActivity()).editedContactNums.clear();

        ((IndividualInfoSuper)requireActivity()).newContactID = 0;
    }


    /**
     * Uses the activity's working list if there is one. Otherwise it builds one from the
     * individual info, keeping only individual contacts, and stores it as the working list so
     * later edits change that same object. The adapter gets the list itself, so it shows the
     * activity's data directly.
     */
    public void loadContacts(){

        ArrayList<ContactNumber> contactNumbers = new ArrayList<>();

        //If this is the first time of the contacts being edited, load the contact numbers from the individual info. If not,
        //load from the current edited contacts
        if(((IndividualInfoSuper)requireActivity()).editedContactNums != null){
            // The same object is used, so rows show edits made on the detail screen.
            contactNumbers = ((IndividualInfoSuper)requireActivity()).editedContactNums;
        }
        else if(((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo != null){
            // individualInfo is non-null here, but its indv must be non-null as well.
            contactNumbers = removeAddressContacts(((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv.contactNumbers);
            ((IndividualInfoSuper)requireActivity()).editedContactNums = contactNumbers;
        }

        adapterContact = new EditContactNumberAdapter(requireActivity(), R.layout.edit_detail_list_row, contactNumbers);
        setupContactDisplay(adapterContact);

        // For example, an individual whose contacts are all address contacts gets an empty list
        // and sees the no-contact label.
        if(contactNumbers == null || contactNumbers.size() == 0){
            tvNoContactInfo.setVisibility(View.VISIBLE);
        }
    }


    //Keeps only the contacts that belong to the individual itself
    private ArrayList<ContactNumber> removeAddressContacts(List<ContactNumber> contactNumbers){
        // Returns a new list in the original order; the input list is not changed.
        ArrayList<ContactNumber> indvContactNumbers = new ArrayList<>();

        for(ContactNumber contact : contactNumbers){
            if(contact.isIndividual){
                indvContactNumbers.add(contact);
            }
        }

        return indvContactNumbers;
    }


    /**
     * Binds the adapter to the list view. A row click selects that contact for the detail screen
     * and then switches the host to it.
     */
    private void setupContactDisplay(EditContactNumberAdapter adapterContacts){

        contactList.setAdapter(adapterContacts);

        //Set the detail view here. Handle clicks
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Cleared first so no type from an earlier selection remains.
                IndividualInfoSuper.selectedContactType = null;

                // getItemAtPosition returns the adapter's ContactNumber for the clicked row.
                ContactNumber cNumItem = (ContactNumber) contactList.getItemAtPosition(position);

                //Initialise the index of the contact and save it externally
                ((IndividualInfoSuper) requireActivity()).editContactIndex = cNumItem.ID;
                ((IndividualInfoSuper)requireActivity()).contactEdited = cNumItem;
                // The contact's type is copied to the static field so the detail screen starts
                // with it selected.
                IndividualInfoSuper.selectedContactType = ((IndividualInfoSuper) requireActivity()).contactEdited.contactType;

                ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTDETAIL;

                ((IndividualInfoSuper)requireActivity()).isAddContact = false;

                //If this is a phone, start the detail
                if(requireActivity().getClass() == IndividualInfoPhone.class){
                    ((IndividualInfoPhone)requireActivity()).init();

                    //If the detail fragment object was created, pass the contact number to it
                    if(((IndividualInfoSuper)requireActivity()).indvEditContactDetailFrag != null){
                        ((IndividualInfoSuper)requireActivity()).contactEdited = cNumItem;
                    }
                }
                //If this is a tablet, show the detail
                else{
                    ((IndividualInfoTablet)requireActivity()).showTab();
                }
            }
        });
    }


    /**
     * Maps a request result to feedback. OK does nothing and NOT_LOGGED_IN shows error 13.
     * NOT_FOUND shows a dialog only when the API flagged contactNotFound. Anything else, including
     * NOT_FOUND without that flag, shows error 14.
     */
    private void contactRequestFinished(RalbenixSession.ResponseType responseType, boolean contactNotFound){
        if(responseType == RalbenixSession.ResponseType.OK){
            //All good
        }
        else if(responseType == RalbenixSession.ResponseType.NOT_LOGGED_IN){
            ((BaseApplication)requireActivity().getApplication()).displayError(13);
        }
        else if (responseType == RalbenixSession.ResponseType.NOT_FOUND && contactNotFound) {
            // The ContextThemeWrapper applies the AlertDialogCustom style to the dialog.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));

// Setting Dialog Title
            alertDialogBuilder.setTitle("Update Contact Error");

// Setting Dialog Message
            alertDialogBuilder.setMessage("You tried to update a contact that does not exist");

            // Not cancelable, so only the OK button closes the dialog.
            alertDialogBuilder.setCancelable(false);

// Setting OK Button
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else{
            ((BaseApplication)requireActivity().getApplication()).displayError(14);
        }
    }
}
