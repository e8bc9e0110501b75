package com.ralbenix.base.individuals.pastoral;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.Pastoral.PastoralCreateEditAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.individuals.pastoral.models.PastoralOccurrence;
import com.ralbenix.base.individuals.pastoral.models.PastoralRecord;
import com.ralbenix.base.models.DatePickerFragment;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This fragment handles the creation and editing of pastoral occurrence records,
 * allowing users to set dates, owners, access settings, and comments.
 */
public class PastoralAddFragment extends BaseFragment implements DatePickerFragment.onDateSelectedListener {

    // Tracks whether this fragment is being used for updating an existing record
    private boolean isUpdate;

    // UI elements
    TextView TextView_Date;

    Button Button_Save;
    Button Button_Cancel;
    Button Button_Option_Comment;
    Button Button_Option_Access;
    Button Button_Owner;
    Button Button_SetDate;

    // Reference to the last pastoral record that was saved
    public PastoralRecord savedPastoralRecord;

    /**
     * Constructor initializes the fragment as not being an update by default
     */
    public PastoralAddFragment() {
        // New instances start in add mode; onCreate switches to update mode only when the
        // arguments say so.
        this.isUpdate = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for arguments that indicate whether this is an update operation
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("isUpdate")) {
                // The flag changes only when the "isUpdate" key is present, so missing arguments
                // keep add mode. It picks the phone tab in onResume and the demo-mode message.
                this.isUpdate = bundle.getBoolean("isUpdate");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater lifInflater, ViewGroup container, Bundle savedInstanceState) {

        View llView = lifInflater.inflate(R.layout.fragment_pastoral_add, container, false);

        // Set up comment button
        Button_Option_Comment = (Button) llView.findViewById(R.id.bComment);

        // A null occurrence, a null comment and an empty comment all show the same "ADD COMMENT"
        // label. Only a non-empty comment is shown on the button.
        if (((IndividualInfoSuper) requireActivity()).pasOccurrence != null && ((IndividualInfoSuper) requireActivity()).pasOccurrence.pasComment != null) {
            if (!((IndividualInfoSuper) requireActivity()).pasOccurrence.pasComment.equals("")) {
                // Display existing comment on the button
                Button_Option_Comment.setText("COMMENT: " + ((IndividualInfoSuper) requireActivity()).pasOccurrence.pasComment);
            } else {
                // Display default text if no comment exists
                Button_Option_Comment.setText("ADD COMMENT");
            }
        } else {
            // Display default text if no comment exists
            Button_Option_Comment.setText("ADD COMMENT");
        }

        // Set click listener for the comment button
        Button_Option_Comment.setOnClickListener(PastoralAddFragment.this::onAddCommentClick);

        // Set up access button
        Button_Option_Access = (Button) llView.findViewById(R.id.bAccess);
        Button_Option_Access.setOnClickListener(view -> onChangeAccessClick(view));

        // Check if the user has permission to change the owner of this record
        int useraccessID = ((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().useraccessID;
        // This is the activity-wide draft that the comment, access and owner screens write into.
        // This fragment reads it again on every resume instead of keeping its own copy.
        PastoralOccurrence pastoralOccurrence = ((IndividualInfoSuper) requireActivity()).pasOccurrence;

        // Set up owner button
        Button_Owner = (Button) llView.findViewById(R.id.bOwner);
        // The owner button is enabled when there is no owner, when the current user is the owner,
        // or when the owner ID is 0. onChangeOwnerClick treats ID 0 the same way.
        if (pastoralOccurrence.owner == null) {
            Button_Owner.setEnabled(true);
        } else {
            // Disable owner button if user doesn't have permission
            Button_Owner.setEnabled(useraccessID == pastoralOccurrence.owner.ownerID || pastoralOccurrence.owner.ownerID == 0);
        }

        // Set owner button text based on current owner
        if (pastoralOccurrence != null && pastoralOccurrence.owner != null && pastoralOccurrence.owner.ownerName != null && pastoralOccurrence.tmpOwner == null) {
            // A pending tmpOwner takes precedence over the committed owner on the label. An owner
            // with an empty name is shown as "None".
            if (pastoralOccurrence.owner.ownerName.equals("")) {
                Button_Owner.setText("OWNER: None");
            } else {
                Button_Owner.setText("OWNER: " + pastoralOccurrence.owner.ownerName);
            }
        } else if (pastoralOccurrence.tmpOwner != null && pastoralOccurrence.tmpOwner.ownerName != null) {
            // Display temporary owner if one has been selected
            Button_Owner.setText("OWNER: " + pastoralOccurrence.tmpOwner.ownerName);
        } else {
            // Default text when no owner exists
            Button_Owner.setText("OWNER");
        }

        // Set click listener for the owner button
        Button_Owner.setOnClickListener(view -> onChangeOwnerClick(view));

        // Set up save button
        Button_Save = (Button) llView.findViewById(R.id.bSave);
        Button_Save.setOnClickListener(view -> onSaveClick(view));

        // Set up cancel button
        Button_Cancel = (Button) llView.findViewById(R.id.bCancel);
        Button_Cancel.setOnClickListener(view -> onCancelClick(view));

        // Set up date display and button
        TextView_Date = (TextView) llView.findViewById(R.id.tvDate);
        Button_SetDate = (Button) llView.findViewById(R.id.bDate);
        // The picker reports back through onDateSelected, which rewrites the stored date and the
        // label.
        Button_SetDate.setOnClickListener(view -> setDate());

        // Hide the "None" message if we're in tablet mode
        if (requireActivity().getClass() == IndividualInfoTablet.class) {
            ((IndividualInfoTablet) requireActivity()).noneMessage.setVisibility(View.INVISIBLE);
        }

        return llView;
    }

    @Override
    public void onResume() {
        // This runs on first display and again whenever a pushed child screen is popped. That is
        // why the date and comment labels are refreshed here. On the first load the comment label
        // is left as onCreateView set it, and the flag is cleared.
        super.onResume();

        // Hide the soft keyboard when resuming
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Update the date display based on current occurrence date
        if (((IndividualInfoSuper) requireActivity()).pasOccurrence.date != null) {
            try {
                // The stored date is always "yyyy-MM-dd". It is shown as a short weekday, a
                // two-digit day, a short month name and the year.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(((IndividualInfoSuper) requireActivity()).pasOccurrence.date);
                TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", date).toString());
            } catch (ParseException e) {
                // A date that fails to parse is only logged, and the label keeps whatever text it
                // already had.
                e.printStackTrace();
            }
        } else {
            TextView_Date.setText("No Date");
        }

        // Configure UI for phone mode
        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) requireActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }

        // Handle comment button text updates
        if (((IndividualInfoSuper) requireActivity()).pastoralFirstLoad) {
            // On first load, don't update the comment button
            ((IndividualInfoSuper) requireActivity()).pastoralFirstLoad = false;
        } else if (!((IndividualInfoSuper) requireActivity()).pasOccurrence.pasComment.equals("")) {
            // Update the comment button with the latest comment
            Button_Option_Comment.setText("Comment: " + ((IndividualInfoSuper) requireActivity()).pasOccurrence.pasComment);
        }

        // Set the appropriate tab based on whether this is an update or add operation
        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            // This runs after the FRAGDETAIL assignment above, so on phone the tab finally
            // recorded is PASTORALUPDATE or PASTORALADD.
            if (isUpdate) {
                ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PASTORALUPDATE;
            } else {
                ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PASTORALADD;
            }
        }
    }

    /**
     * Callback for when a date is selected from the date picker dialog.
     *
     * @param nothing Unused parameter
     * @param year Selected year
     * @param month Selected month
     * @param day Selected day of month
     */
    @Override
    public void onDateSelected(String nothing, int year, int month, int day) {
        // Builds "yyyy-MM-dd" by hand. The month is written as received, so it must already be
        // 1-based to match the MM field parsed below. The year is not padded.
        String yearStr = "" + year;
        String monthStr, dayStr;

        // Format month with leading zero if needed
        if (month < 10) {
            // Single-digit values get a leading zero: month 3 becomes "-03", month 12 stays "-12",
            // and the day is treated the same way.
            monthStr = yearStr + "-0" + month;
        } else {
            monthStr = yearStr + "-" + month;
        }

        // Format day with leading zero if needed
        if (day < 10) {
            dayStr = monthStr + "-0" + day;
        } else {
            dayStr = monthStr + "-" + day;
        }

        // Update the occurrence date
        ((IndividualInfoSuper) requireActivity()).pasOccurrence.date = dayStr;

        // Update the date display with formatted date
        if (((IndividualInfoSuper) requireActivity()).pasOccurrence.date != null) {
            try {
                // This uses the same parse-and-format step as onResume, so the label matches what
                // a later resume would show.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(((IndividualInfoSuper) requireActivity()).pasOccurrence.date);
                TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", date).toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            TextView_Date.setText("No Date");
        }
    }

    /**
     * Creates and saves the pastoral record to the server.
     */
    private void saveRecord() {
        // Gather necessary data for the API call
        int cpRecordID = ((IndividualInfoSuper) requireActivity()).pasOccurrence.selectedIndividual.id;
        int pasID = ((IndividualInfoSuper) requireActivity()).pasOccurrence.pasID;

        // Determine owner ID (default to current user if no specific owner set)
        int ownerID;
        // With no owner set, the current user's ID is sent as owner. This choice goes only into
        // the request and is not stored back on the occurrence.
        if (((IndividualInfoSuper) requireActivity()).pasOccurrence.owner == null) {
            ownerID = ((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().useraccessID;
        } else {
            ownerID = ((IndividualInfoSuper) requireActivity()).pasOccurrence.owner.ownerID;
        }

        String date = ((IndividualInfoSuper) requireActivity()).pasOccurrence.date;
        // Line feeds in the comment are sent as carriage returns, so "a\nb" is sent as "a\rb".
        String comment = ((IndividualInfoSuper) requireActivity()).pasOccurrence.pasComment.replaceAll("\n", "\r");

        // The record as it is sent, so that the tablet's list can reselect it after the save.
        savedPastoralRecord = new PastoralRecord();
        savedPastoralRecord.pastoralID = pasID;
        savedPastoralRecord.pastoraldate = date;
        savedPastoralRecord.userID = ownerID;
        savedPastoralRecord.indvID = cpRecordID;
        savedPastoralRecord.addressID = ((IndividualInfoSuper) requireActivity()).pasOccurrence.selectedIndividual.fmAddress_ID;
        savedPastoralRecord.pasComment = comment;
        savedPastoralRecord.accessOption = ((IndividualInfoSuper) requireActivity()).pasOccurrence.access.accessOption;
        savedPastoralRecord.accessIds = ((IndividualInfoSuper) requireActivity()).pasOccurrence.access.accessIds;

        // Create and execute the API call to create or update the pastoral record
        PastoralCreateEditAPI pastoralCreate = new PastoralCreateEditAPI(
                getSession(),
                !((IndividualInfoSuper) requireActivity()).editRecord, // Add or update based on edit flag
                cpRecordID,
                pasID,
                date,
                comment,
                ((IndividualInfoSuper) requireActivity()).pasOccurrence.access.accessOption,
                ((IndividualInfoSuper) requireActivity()).pasOccurrence.access.accessIds,
                ownerID);

        // Reset edit mode flag
        ((IndividualInfoSuper) requireActivity()).editRecord = false;

        // Execute the API call
        pastoralCreate.sessionResponseHandler = this;
        // editRecord was already cleared above, so the add/update choice is used by this one
        // request regardless of its outcome. With this fragment as handler, the result reaches
        // requestFinished.
        pastoralCreate.execute();
    }

    /**
     * Opens the date picker dialog for setting the occurrence date.
     */
    private void setDate() {
        // The current date is handed over as "dateString" only when it is non-empty. Otherwise the
        // picker starts from its own default.
        DatePickerFragment d = new DatePickerFragment();

        // Set initial date in the date picker if one already exists
        if (((IndividualInfoSuper) requireActivity()).pasOccurrence.date != null && !((IndividualInfoSuper) requireActivity()).pasOccurrence.date.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString("dateString", ((IndividualInfoSuper) requireActivity()).pasOccurrence.date);
            d.setArguments(bundle);
        }

        // Show the date picker dialog
        d.setTargetFragment(this, 0);
        d.setOnDateSelectedListener(this);
        d.show(getFragmentManager(), "datePicker");
    }

    /**
     * Called when an API response is received.
     *
     * @param eResponse The type of response received
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType eResponse) {
        super.requestFinished(eResponse);
        // The response can arrive after the fragment is detached, so isAdded gates the pop. A
        // non-OK response leaves the form on screen.
        if (this.isAdded() && eResponse == RalbenixSession.ResponseType.OK) {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Opens the comment fragment when the comment button is clicked.
     *
     * @param v View that was clicked
     */
    public void onAddCommentClick(View v) {
        // Child screens replace the left frame on phone and the right frame on tablet. Adding them
        // to the back stack makes their pop return here, which triggers onResume.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        PastoralCommentFragment pastoralCommentFragment = new PastoralCommentFragment();

        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            trans.replace(R.id.fragFrameLeft, pastoralCommentFragment, "PASCOMMENT");
        } else {
            trans.replace(R.id.fragFrameRight, pastoralCommentFragment, "PASCOMMENT");
        }

        trans.addToBackStack(null);
        trans.commit();

        // Configure UI for phone mode
        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) requireActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) requireActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Opens the access settings fragment when the access button is clicked.
     *
     * @param v View that was clicked
     */
    private void onChangeAccessClick(View v) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        PastoralAccessFragment pastoralAccessFragment = new PastoralAccessFragment();
        // The access screen gets an empty argument bundle and works from the shared occurrence.
        Bundle bundle = new Bundle();

        pastoralAccessFragment.setArguments(bundle);

        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            trans.replace(R.id.fragFrameLeft, pastoralAccessFragment, "PASACCESS");
        } else {
            trans.replace(R.id.fragFrameRight, pastoralAccessFragment, "PASACCESS");
        }

        trans.addToBackStack(null);
        trans.commit();

        // Configure UI for phone mode
        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) requireActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) requireActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Opens the owner selection fragment when the owner button is clicked.
     * Only allows changing the owner if the user has proper permissions.
     *
     * @param v View that was clicked
     */
    private void onChangeOwnerClick(View v) {
        int useraccessID = ((RalbenixApplication) requireActivity().getApplication()).getConnectionInfo().useraccessID;
        // -1 marks an absent owner or tmpOwner in the permission check below.
        int ownerID = (((IndividualInfoSuper) requireActivity()).pasOccurrence.owner != null) ? ((IndividualInfoSuper) requireActivity()).pasOccurrence.owner.ownerID : -1;
        int tmpOwnerID = (((IndividualInfoSuper) requireActivity()).pasOccurrence.tmpOwner != null) ? ((IndividualInfoSuper) requireActivity()).pasOccurrence.tmpOwner.ownerID : -1;

        // Only allow owner change if in add mode or if user has permission
        if (((IndividualInfoSuper) requireActivity()).editRecord && useraccessID != ownerID && !(ownerID == 0) && !(tmpOwnerID >= 0)) {
            // Leaving is silent, with no message. It happens only while editing, when the user is
            // not the owner, the owner ID is not 0, and no tmpOwner has been picked yet. For
            // example, user 3 editing a record owned by 7 is blocked, but once any tmpOwner exists
            // the screen opens again.
            return;
        }

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        PastoralUsersFragment pastoralUsersFragment = new PastoralUsersFragment();

        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            trans.replace(R.id.fragFrameLeft, pastoralUsersFragment, "PASUSERS");
        } else {
            trans.replace(R.id.fragFrameRight, pastoralUsersFragment, "PASUSERS");
        }

        trans.addToBackStack(null);
        trans.commit();

        // Configure UI for phone mode
        if (requireActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) requireActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) requireActivity()).setNavBar("Select Owner");
            ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Handles the save button click.
     * Saves the pastoral record and returns to the previous screen.
     *
     * @param v View that was clicked
     */
    private void onSaveClick(View v) {
        // Demo mode never calls saveRecord or promotes tmpOwner. Otherwise the promotion comes
        // first so that saveRecord sends the chosen owner's ID.
        if (getSession().isDemo()) {
            // Show demo mode popup instead of saving
            displayDemoPopup();
        } else {
            // Update owner from temporary owner if one was selected
            if (((IndividualInfoSuper) requireActivity()).pasOccurrence.tmpOwner != null && ((IndividualInfoSuper) requireActivity()).pasOccurrence.tmpOwner.ownerName != null) {
                ((IndividualInfoSuper) requireActivity()).pasOccurrence.owner = ((IndividualInfoSuper) requireActivity()).pasOccurrence.tmpOwner;
                ((IndividualInfoSuper) requireActivity()).pasOccurrence.tmpOwner = null;
            }

            // Save the record to the server
            saveRecord();

            // Navigate back based on device type
            if (requireActivity().getClass() == IndividualInfoTablet.class) {
                // Refresh the view on tablet
                ((IndividualInfoTablet)requireActivity()).refreshPastoralsView(savedPastoralRecord);
            } else {
                // Return to detail view on phone
                getFragmentManager().popBackStack();
                ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PASTORAL;
                ((IndividualInfoPhone) requireActivity()).init();
            }
        }
    }

    /**
     * Handles the cancel button click.
     * Cancels the operation and returns to the previous screen.
     *
     * @param v View that was clicked
     */
    private void onCancelClick(View v) {
        // Clear any temporary data
        ((IndividualInfoSuper) requireActivity()).pasOccurrence.owner = null;
        ((IndividualInfoSuper) requireActivity()).pasOccurrence.tmpOwner = null;

        // Navigate back based on device type
        if (requireActivity().getClass() == IndividualInfoTablet.class) {
            ((IndividualInfoTablet)requireActivity()).displayPastoralDetail();
        } else {
            ((IndividualInfoPhone)requireActivity()).onBackPressed();
        }
    }

    /**
     * Displays a popup message when the user is in demo mode.
     * Explains that changes will not be saved.
     */
    private void displayDemoPopup() {
        String msg;
        // In add mode the message says saved changes will not be recorded. In update mode it says
        // updating is not allowed.
        if (!isUpdate) {
            // Message for adding new records
            msg = "You are in demo mode, so any saved changes to " + getSession().termsAPI.term_pastoral + " records will not be recorded.";

        } else {
            // Message for updating existing records
            msg = "You are in demo mode, so you cannot update " + getSession().termsAPI.term_pastoral + " records.";
        }

        // Create and show the dialog with custom style
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom))
                .setTitle("Demo Mode")
                .setMessage(msg)
                .setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    // Navigation logic based on device type
                    if (requireActivity().getClass() == IndividualInfoTablet.class) {
                        // Refresh the view on tablet
                        ((IndividualInfoTablet)requireActivity()).refreshPastoralsView(savedPastoralRecord);
                    } else {
                        // Return to detail view on phone
                        getFragmentManager().popBackStack();
                        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PASTORAL;
                        ((IndividualInfoPhone) requireActivity()).init();
                    }
                })
                .show();

    }
}
