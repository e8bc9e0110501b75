/*
 * Lists an individual's phone numbers and email addresses and lets the user email, call or text
 * them, refresh the list, or open the contact editor. On resume, fragmentSetup resets the
 * activity's pending contact edit state, then shows the numbers cached in the hosting activity's
 * view model, unless none are cached or the activity has set contactUpdated, in which case it
 * fetches them with getContactInfo. Fetched results reach requestFinished, which acts only on the
 * last outstanding request and hands off to loadContact; loadContact stores the list back in the
 * view model and rebuilds the adapter. The Edit button stays disabled until a list is shown.
 */
package com.ralbenix.base.individuals;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbenix.base.API.IndividualContactAPI;
import com.ralbenix.base.API.IndividualInfoAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.base.models.ContactNumberAdapter;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Its requestFinished override receives the result of each API call whose sessionResponseHandler
 * is set to this fragment.
 */
public class IndividualContactFragment extends BaseFragment {

    //Views
    View view;
    LinearLayout twoButtonsView;
    LinearLayout oneButtonView;
    TextView nameLabel;
    TextView tvNoContactInfo;
    ProgressBar progressBar;
    ListView contactList;
    ContactNumberAdapter adapterContact;

    /**
     * Read once in onCreate; decides which button bar is built and whether Edit is ever enabled.
     */
    boolean canEditContact;
    Button btnEditContacts;
    Button btnRefreshContacts;


    //API
    IndividualContactAPI contactInfo;
    /**
     * Counts contact requests started but not yet answered, so that only the response to the
     * latest refresh updates the list.
     */
    int pendingContactRequests;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the fragment's lifetime, so a later change in the activity's answer only
        // takes effect when the fragment is recreated.
        canEditContact = ((IndividualInfoSuper)this.getActivity()).canMakeChanges();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_individual_contact, container, false);
        progressBar = view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.VISIBLE);
        contactList = view.findViewById(R.id.lvContactInfo);
        nameLabel = view.findViewById(R.id.tvName);
        // A missing individual or missing info leaves the name label empty instead of stale.
        IndividualInfoAPI individualInfo = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo;
        if(individualInfo !=null && individualInfo.indv!=null) {
            nameLabel.setText(individualInfo.indv.fullName);
        }
        else{
            nameLabel.setText("");
        }
        
        tvNoContactInfo = view.findViewById(R.id.tvNoContact);
        tvNoContactInfo.setVisibility(View.INVISIBLE);

        twoButtonsView = view.findViewById(R.id.twoButtonsView);
        oneButtonView = view.findViewById(R.id.oneButtonView);

        // Only editors get the Edit button, which starts disabled until contacts are displayed;
        // the refresh button has different ids in the two bars, so btnRefreshContacts always
        // refers to the visible one.
        if(canEditContact){
            twoButtonsView.setVisibility(View.VISIBLE);
            oneButtonView.setVisibility(View.INVISIBLE);
            btnEditContacts = view.findViewById(R.id.bEditContacts);
            btnEditContacts.setEnabled(false);
            btnRefreshContacts = view.findViewById(R.id.bRefreshContacts);
        }
        else{
            twoButtonsView.setVisibility(View.INVISIBLE);
            oneButtonView.setVisibility(View.VISIBLE);
            btnRefreshContacts = view.findViewById(R.id.bRefreshContacts2);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without connection info nothing is set up, and the spinner shown in onCreateView stays
        // visible.
        if(getConnectionInfo()!=null){
            fragmentSetup();
        }
    }

    public MobileProvisionAPI getConnectionInfo() {
        return ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo();
    }

    public void fragmentSetup() {

        // Edit is disabled again while the list is reloaded, and the activity's pending contact
        // edit state is reset each time this tab is entered.
        if(canEditContact && btnEditContacts !=null){
            btnEditContacts.setEnabled(false);
        }
        ((IndividualInfoSuper)getActivity()).editedContactNums = null;
        ((IndividualInfoSuper)getActivity()).contactsForDB.clear();
        ((IndividualInfoSuper)getActivity()).contactEdited = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((IndividualInfoSuper)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTACT;

        if(getActivity().getClass()!=IndividualInfoPhone.class){
            nameLabel.setVisibility(View.GONE);
            ((IndividualInfoTablet)getActivity()).setVisibility();
        }

        IndividualInfoAPI indvInfo = ((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo;
        if(indvInfo !=null && indvInfo.indv!=null) {
            // Cached numbers are reused unless the activity has set contactUpdated; a fetch resets
            // the flag, so the next resume uses the cache that loadContact fills.
            if ((ArrayList<ContactNumber>) indvInfo.indv.contactNumbers != null && !((IndividualInfoSuper) getActivity()).contactUpdated) {


                loadContactDirectly();
                if (canEditContact && btnEditContacts != null) {
                    btnEditContacts.setEnabled(true);
                }
            } else {
                getContactInfo();
                ((IndividualInfoSuper) getActivity()).contactUpdated = false;
            }
            // The listener captures indvInfo from this setup pass, so the id stored in
            // contactsToUpdate is that of the individual shown when the tab was set up.
            if (canEditContact && btnEditContacts != null) {
                btnEditContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((IndividualInfoSuper) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTS;
                        // The phone activity redraws in place for the edit tab; any other host is
                        // cast to IndividualInfoTablet and asked to showTab.
                        if (getActivity().getClass() == IndividualInfoPhone.class) {
                            ((IndividualInfoPhone) getActivity()).init();
                        } else {
                            ((IndividualInfoTablet) getActivity()).showTab();
                        }
                        ((IndividualInfoSuper) getActivity()).contactsToUpdate.individualID = indvInfo.indv.id;
                    }
                });
            }
            btnRefreshContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContactInfo();
                }
            });
        }
    }
    
    /**
     * Requires loaded individual info; each call starts a new request and raises
     * pendingContactRequests, and the answer arrives through requestFinished.
     */
    public void getContactInfo(){
        progressBar.setVisibility(View.VISIBLE);
        int id = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo.indv.id;
        contactInfo = new IndividualContactAPI(getSession(), id);
        pendingContactRequests++;
        contactInfo.sessionResponseHandler = this;
        contactInfo.execute();
    }

    /**
     * Shows the list cached in the view model without a server call; the empty notice is turned on
     * for a null or empty list and otherwise keeps its current visibility.
     */
    public void loadContactDirectly() {
        progressBar.setVisibility(View.INVISIBLE);
        if(canEditContact && btnEditContacts!=null){
            btnEditContacts.setEnabled(true);
        }
        ArrayList<ContactNumber> contactNums = (ArrayList<ContactNumber>) ((IndividualInfoSuper) getActivity()).individualInfoViewModel.individualInfo.indv.contactNumbers;
        adapterContact = new ContactNumberAdapter(getActivity(), R.layout.simple_detail_list_row, contactNums);
        setupContactDisplay(adapterContact);

        if (contactNums == null || contactNums.size() <= 0 || contactNums.isEmpty()) {
            tvNoContactInfo.setVisibility(View.VISIBLE);
        }

    }

    public void loadContact() {
        progressBar.setVisibility(View.INVISIBLE);
        if(canEditContact && btnEditContacts!=null){
            btnEditContacts.setEnabled(true);
        }
        ((IndividualInfoSuper) this.getActivity()).individualInfoViewModel.individualInfo.indv.contactNumbers = contactInfo.contactNumbers;
        adapterContact = new ContactNumberAdapter(getActivity(), R.layout.simple_detail_list_row, contactInfo.contactNumbers);
        setupContactDisplay(adapterContact);

        // This path also hides the notice when numbers exist, so a refresh that finds contacts
        // clears an earlier empty notice.
        if (contactInfo.contactNumbers == null || contactInfo.contactNumbers.size() <= 0 || contactInfo.contactNumbers.isEmpty()) {
            tvNoContactInfo.setVisibility(View.VISIBLE);
        }
        else{
            tvNoContactInfo.setVisibility(View.INVISIBLE);
        }

    }

    private void setupContactDisplay(ContactNumberAdapter adapterContact) {
        contactList.setAdapter(adapterContact);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // Each row is a ContactNumber; isEmail chooses between drafting an email and
                // offering a call or SMS.
                final ContactNumber contact = (ContactNumber) (contactList.getItemAtPosition(position));
                String appName = ((RalbenixApplication)getActivity().getApplication()).getAppName();

                if(contact.isEmail){
                    // Demo sessions only explain the action in a dialog and launch nothing.
                    if(((IndividualInfoSuper)getActivity()).getSession().isDemo()){
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom)).setTitle("Email").setMessage("In the demo, sending emails is disabled. When connected to a " + appName + " database, tapping an email address will draft a new email to that address.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                    else{
                        // A mailto URI built from parts opens a mail app with the address filled
                        // in; if no app handles it, the tap does nothing.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", contact.number, null));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device handles mail links.
                        }
                    }
                }
                else{
                    if(((IndividualInfoSuper)getActivity()).getSession().isDemo()){
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom)).setTitle("Phone").setMessage("In the demo, dialing phone numbers is disabled. When connected to a " + appName + " database, tapping a phone number will dial it.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                    else {
                        // The popup is anchored to the tapped row, and the number is copied to a
                        // final local so the menu listener can use it.
                        PopupMenu popup = new PopupMenu(getContext(), view);
                        final String contactNumber = contact.number;
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Item ids come from the call_or_sms menu; any other id returns
                                // false, so the click is not consumed.
                                int itemId = item.getItemId();
                                if (itemId == R.id.tvCall) {
                                    goToCall(contactNumber);
                                    return true;
                                } else if (itemId == R.id.tvSMS) {
                                    goToMassSMS(contactNumber);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        popup.inflate(R.menu.call_or_sms);
                        popup.show();
                    }
                }

            }
        });
    }

    /**
     * Reuses the activity's SMS flow with one recipient: index 0 of selectedIndividualNames holds
     * the individual's name and index 0 of selectedPhones the tapped number, so the two lists stay
     * parallel.
     */
    public void goToMassSMS(String contactNumber) {
        IndividualInfoAPI indvInfo = ((IndividualInfoSuper)getActivity()).individualInfoViewModel.individualInfo;
        ArrayList<String> selectedPhonesToSend = new ArrayList<String>();
        selectedPhonesToSend.add(indvInfo.indv.fullName);
        ((IndividualInfoSuper)getActivity()).selectedIndividualNames = selectedPhonesToSend;
        ArrayList<String> selectedPhonesNums = new ArrayList<String>();
        selectedPhonesNums.add(contactNumber);
        ((IndividualInfoSuper)getActivity()).selectedPhones = selectedPhonesNums;
        ((IndividualInfoSuper)getActivity()).sendSMS();
    }


    public void goToCall(String contactNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + contactNumber));
        PackageManager packageManager = requireActivity().getPackageManager();
        // startActivity throws when nothing handles the intent, so the dialer is launched only
        // when at least one activity resolves it; otherwise the tap does nothing.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(callIntent, 0);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(callIntent);
        }

    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType outcome) {
        super.requestFinished(outcome);
        // For example, two refresh taps raise the count to 2; the first answer lowers it to 1 and
        // is skipped, and the second lowers it to 0 and is shown. The guard keeps the count from
        // going below zero.
        if (pendingContactRequests > 0) {
            pendingContactRequests--;
        }
        // Ignores responses that arrive after detach, with an outcome other than OK, or while a
        // newer request is still running. The spinner stays visible in that case.
        if (!isAdded() || outcome != RalbenixSession.ResponseType.OK || pendingContactRequests > 0){
            return;
        }
        loadContact();
        if(canEditContact && btnEditContacts!=null) {
            btnEditContacts.setEnabled(true);
        }
    }

}
