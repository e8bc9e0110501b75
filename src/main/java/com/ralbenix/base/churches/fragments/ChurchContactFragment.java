/*
 * Lists a church's phone numbers and email addresses and acts on a tap: an email address opens a
 * mail draft and a phone number opens the dialer, while a demo session shows an explanatory dialog
 * instead. The list is fetched once through ChurchContactAPI and cached on the selected church in
 * the activity's churchViewModel. After that, later resumes display it from the cache with no
 * request. onResume calls fragmentSetup, which either starts the request (getContactInfo, then
 * requestFinished, then loadContact) or goes straight to displayContactNumbers.
 */
package com.ralbenix.base.churches.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbenix.base.API.ChurchContactAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.churches.ChurchInfoPhone;
import com.ralbenix.base.churches.ChurchInfoSuper;
import com.ralbenix.base.churches.ChurchInfoTablet;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.base.models.ContactNumberAdapter;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.List;

public class ChurchContactFragment extends BaseFragment {

    //region Variables
    View view;
    TextView nameLabel;
    ProgressBar progressBar;
    ListView contactList;
    TextView noContactInfo;
    ContactNumberAdapter adapterContact;
    /**
     * Holds the latest request so loadContact can read its contactNumbers after requestFinished
     * fires.
     */
    ChurchContactAPI contactInfo;
    LinearLayout llOneButtonView;
    LinearLayout llTwoButtonsView;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //region App Cycle Overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_individual_contact, container, false);

        progressBar = view.findViewById(R.id.pbSpinner);
        // The spinner is visible from creation and is hidden only by displayContactNumbers.
        progressBar.setVisibility(View.VISIBLE);
        contactList = view.findViewById(R.id.lvContactInfo);
        nameLabel = view.findViewById(R.id.tvName);
        noContactInfo = view.findViewById(R.id.tvNoContact);
        llOneButtonView = view.findViewById(R.id.oneButtonView);
        // Both button bars start hidden, and nothing in this fragment shows them again.
        llOneButtonView.setVisibility(View.GONE);
        llTwoButtonsView = view.findViewById(R.id.twoButtonsView);
        llTwoButtonsView.setVisibility(View.GONE);

        return view;
    }


    @Override
    public void onResume(){

        super.onResume();
        // The spinner is shown on every resume, and it stays visible when connection info is
        // missing because no setup runs.
        progressBar.setVisibility(View.VISIBLE);
        if(((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo() != null) {

            fragmentSetup();

        }
    }

    //endregion

    //region Helper Functions
    public void fragmentSetup(){

        requireActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((ChurchInfoSuper)requireActivity()).churchViewModel.currentTab = ChurchInfoSuper.ChurchTabs.CONTACT;
        nameLabel.setText(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.name);
        // The empty-list message is hidden first, so it appears only when displayContactNumbers
        // finds no entries.
        noContactInfo.setVisibility(View.INVISIBLE);

        // Any activity other than ChurchInfoPhone is cast to ChurchInfoTablet, so it must be one
        // or the cast throws ClassCastException.
        if(requireActivity().getClass() != ChurchInfoPhone.class) {
            nameLabel.setVisibility(View.GONE);
            ((ChurchInfoTablet) requireActivity()).setVisibility();
        }

        // Null means the list was never loaded. An empty list counts as loaded and is shown
        // without a new request.
        if(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.contactNumbers == null) {

            getContactInfo();

        }
        else{
            loadContactDirectly();
        }

    }

    private void getContactInfo(){

        progressBar.setVisibility(View.VISIBLE);
        int churchID = ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.churchID;
        // A new request object is built each time, and setting this fragment as
        // sessionResponseHandler routes its completion to requestFinished.
        contactInfo = new ChurchContactAPI(getSession(), churchID);
        contactInfo.sessionResponseHandler = this;
        contactInfo.execute();

    }

    private void loadContactDirectly(){

        displayContactNumbers(((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.contactNumbers);

    }

    private void loadContact(){

        ((ChurchInfoSuper)requireActivity()).churchViewModel.selectedChurch.contactNumbers = contactInfo.contactNumbers;
        displayContactNumbers(contactInfo.contactNumbers);

    }

    private void displayContactNumbers(List<ContactNumber> contactNums){

        // Hides both this fragment's spinner and the activity's progress bar.
        progressBar.setVisibility(View.INVISIBLE);
        ((ChurchInfoSuper)requireActivity()).hideProgressBar();

        // A new adapter is built on every display, using the simple_detail_list_row layout for
        // each entry.
        adapterContact = new ContactNumberAdapter(requireActivity(), R.layout.simple_detail_list_row,
                contactNums);
        contactList.setAdapter(adapterContact);

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> paren, final View v, int position, long id) {

                // The tapped entry is read back from the list's adapter at the tapped position.
                ContactNumber phoneSelected=(ContactNumber) contactList.getItemAtPosition(position);
                String appName = ((RalbenixApplication) requireActivity().getApplication()).getAppName();

                // isEmail decides between a mailto link and a tel link, and in both cases the
                // entry's number field holds the address or number.
                if(phoneSelected.isEmail){
                    // In a demo session a dialog explains the feature instead of leaving the app.
                    if(((ChurchInfoSuper)requireActivity()).getSession().isDemo()) {

                        new AlertDialog.Builder(new ContextThemeWrapper(requireActivity(), R.style.AlertDialogCustom))
                                .setTitle("Email")
                                .setMessage("In the demo, sending emails is disabled. When connected to a " + appName +
                                        " database, tapping an email address will draft a new email to that address.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    // The empty handler means OK only dismisses the dialog.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                    else {
                        Intent eMail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + phoneSelected.number));
                        try {
                            startActivity(eMail);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device handles mail links.
                        }
                    }
                }
                else {
                    if(((ChurchInfoSuper)requireActivity()).getSession().isDemo()) {

                        new AlertDialog.Builder(new ContextThemeWrapper(requireActivity(), R.style.AlertDialogCustom))
                                .setTitle("Phone")
                                .setMessage("In the demo, dialing phone numbers is disabled. When connected to a " + appName +
                                        " database, tapping a phone number will dial it.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                    else {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneSelected.number));
                        List<ResolveInfo> activities = requireActivity().getPackageManager().queryIntentActivities(intent, 0);
                        // The dialer is started only when some activity can handle the intent, so
                        // on a device without one the tap does nothing.
                        if (activities.size() > 0) {
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // The adapter is still set when the list is null or empty; the message is shown in
        // addition.
        if(contactNums == null || contactNums.size() <=0){

            noContactInfo.setVisibility(View.VISIBLE);
        }

    }
    //endregion

    //region Async
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        // The response can arrive after the fragment is detached, when requireActivity would
        // throw, so it is ignored then.
        if(isAdded()) {
            // A response other than OK leaves the spinner visible and nothing cached.
            if (responseType == RalbenixSession.ResponseType.OK) {
                // load contact info
                loadContact();
            }
        }
    }
    //endregion
}
