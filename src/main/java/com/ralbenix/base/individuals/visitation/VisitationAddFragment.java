/*
 * Runs the form for adding or editing one visitation record, keeping its working state in the host
 * activity's visOccurrence, which the host must provide by being an IndividualInfoSuper. Each
 * option button swaps a detail fragment into a pane and pushes it on the back stack, so onResume
 * runs again on return and relabels the buttons from visOccurrence. The date button opens a
 * DatePickerFragment whose result comes back through onDateSelected and is written into
 * visOccurrence.date. Save builds a VisitationRecord from the two text fields and visOccurrence,
 * hands it to VisitationCreateEditAPI, then returns to the visitation view. Phone and tablet hosts
 * are told apart by exact class comparison, and each gets its own pane and navigation handling.
 */
package com.ralbenix.base.individuals.visitation;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.Visitation.VisitationCreateEditAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.individuals.visitation.models.VisitationOccurrence;
import com.ralbenix.base.models.DatePickerFragment;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements the picker listener so that setDate can register this fragment and receive the chosen
 * day in onDateSelected.
 */
public class VisitationAddFragment extends BaseFragment implements DatePickerFragment.onDateSelectedListener{

    /**
     * Date label, filled in onResume and onDateSelected from visOccurrence.date, or "No Date" when
     * that is null.
     */
    TextView TextView_Date;
    /**
     * Bound in onCreateView; later code reads and relabels them, so they are null before the view
     * exists.
     */
    Button Button_Option_Staff, Button_Option_Type, Button_Option_Comment, Button_Option_Reminder,
            Button_Option_Access, Button_Owner, Button_Save, Button_Cancel, Button_SetDate;
    /**
     * Free-text number and mileage fields; getAddDataRecord turns any text it cannot accept into
     * 0.
     */
    EditText EditText_Num, EditText_Mil;

    /**
     * Parts of the date last chosen in the picker, stored by onDateSelected alongside the string
     * it writes.
     */
    int yyyy, mm, dd;

    /**
     * Taken from the "isUpdate" argument; it picks the phone tab VISITATIONUPDATE or VISITATIONADD
     * and the demo message wording, while saveRecord picks add or update from editRecord instead.
     */
    private boolean isUpdate = false;

    /**
     * The record most recently built by getAddDataRecord, handed to the tablet's
     * refreshVisitationView after a save and from the demo popup's OK button.
     */
    VisitationRecord savedVisitationRecord;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If we got called with arguments, process them
        Bundle args = getArguments();
        // Without arguments or without the key, the fragment behaves as an add screen.
        if(args != null && args.containsKey("isUpdate")) {
            isUpdate = args.getBoolean("isUpdate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_visitation_add, container, false);

        Button_Option_Staff = (Button) v.findViewById(R.id.bStaff);
        Button_Option_Staff.setOnClickListener(v1 -> VisitationAddFragment.this.onStaffClicked(v1));


        Button_Option_Type = (Button) v.findViewById(R.id.bType);
        Button_Option_Type.setOnClickListener(v1 -> VisitationAddFragment.this.onTypeClicked(v1));

        Button_Option_Comment = (Button) v.findViewById(R.id.bComment);
        Button_Option_Comment.setOnClickListener(v1 -> VisitationAddFragment.this.onCommentClicked(v1));

        Button_Option_Reminder = (Button) v.findViewById(R.id.bReminder);
        Button_Option_Reminder.setOnClickListener(v1 -> VisitationAddFragment.this.onReminderClicked(v1));

        Button_Option_Access = (Button) v.findViewById(R.id.bAccess);
        Button_Option_Access.setOnClickListener(v1 -> VisitationAddFragment.this.onAccessClicked(v1));

        Button_Owner = (Button) v.findViewById(R.id.bOwner);

        // A pending tmpOwner takes precedence over owner, because the first branch requires
        // tmpOwner to be null; with owner "A" and tmpOwner "B" the second branch shows "OWNER: B".
        // An empty name shows "None", and with neither name present the label is plain "OWNER".
        if (((IndividualInfoSuper)getActivity()).visOccurrence != null && ((IndividualInfoSuper)getActivity()).visOccurrence.owner != null && ((IndividualInfoSuper)getActivity()).visOccurrence.owner.ownerName != null && ((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner == null) {
            if (((IndividualInfoSuper)getActivity()).visOccurrence.owner.ownerName.equals("")) {
                Button_Owner.setText("OWNER: " + "None");
            } else {
                Button_Owner.setText("OWNER: " + ((IndividualInfoSuper)getActivity()).visOccurrence.owner.ownerName);
            }
        } else if (((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner != null && ((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner.ownerName != null) {
            if (((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner.ownerName.equals("")) {
                Button_Owner.setText("OWNER: " + "None");
            } else {
                Button_Owner.setText("OWNER: " + ((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner.ownerName);
            }
        } else {
            Button_Owner.setText("OWNER");
        }

        // If the logged in user is the visitation owner, we should allow them to change ownership.  If not disable ability to change ownership
        if (((IndividualInfoSuper)getActivity()).visOccurrence.owner != null && ((IndividualInfoSuper)getActivity()).visOccurrence.owner.ownerID != 0) {
            // Get current user access ID
            int userAccess = ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().useraccessID;
            // If current user equals the owner's ID
            if (userAccess == ((IndividualInfoSuper)getActivity()).visOccurrence.owner.ownerID) {
                Button_Owner.setEnabled(true);
            } else {
                Button_Owner.setEnabled(false);
            }
        } else {
            // An absent owner or an ownerID of 0 is treated as unowned, so any user may open the
            // owner picker; only a non-zero owner other than the current user's access ID disables
            // the button.
            Button_Owner.setEnabled(true);
        }

        // The listener is attached even when the button is disabled; onOwnerClicked still repeats
        // the ownership check on its own.
        Button_Owner.setOnClickListener(v1 -> VisitationAddFragment.this.onOwnerClicked(v1));

        Button_Save = (Button) v.findViewById(R.id.bSave);
        Button_Save.setOnClickListener(v1 -> VisitationAddFragment.this.onSaveClicked(v1));

        Button_Cancel = (Button) v.findViewById(R.id.bCancel);
        Button_Cancel.setOnClickListener(v1 -> VisitationAddFragment.this.onCancelClicked(v1));

        // The session's TermsAPI supplies the display words used as the labels for the number and
        // mileage fields.
        TermsAPI session = ((RalbenixApplication)getActivity().getApplication()).session.termsAPI;

        TextView tvNumber = (TextView) v.findViewById(R.id.tvNumber);
        tvNumber.setText(session.term_number + ":");
        EditText_Num = (EditText)v.findViewById(R.id.etNumber);
        // Losing focus flips a negative number to positive; see onNumFocusChanged.
        EditText_Num.setOnFocusChangeListener((v1, hasFocus) -> VisitationAddFragment.this.onNumFocusChanged(v1, hasFocus));

        TextView tvMileage = (TextView) v.findViewById(R.id.tvMileage);
        tvMileage.setText(session.term_mileage + ":");
        EditText_Mil = (EditText)v.findViewById(R.id.etMileage);
        EditText_Mil.setOnFocusChangeListener((v1, hasFocus) -> VisitationAddFragment.this.onMilageFocusChange(v1, hasFocus));

        // Only when editing are the stored values copied in, the + "" turning each number into
        // text; when adding, the fields start empty, which getAddDataRecord stores as 0.
        if (((IndividualInfoSuper)getActivity()).editRecord) {
            EditText_Num.setText(((IndividualInfoSuper)getActivity()).visOccurrence.number + "");
            EditText_Mil.setText(((IndividualInfoSuper)getActivity()).visOccurrence.mileage + "");
        }

        TextView_Date =(TextView) v.findViewById(R.id.tvDate);
        Button_SetDate= (Button) v.findViewById(R.id.bDate);
        // Opens the date picker; the chosen date comes back through onDateSelected.
        Button_SetDate.setOnClickListener(v1 -> VisitationAddFragment.this.setDate());

        // Hide the "none selected" notice on a tablet
        if (getActivity().getClass() == IndividualInfoTablet.class) {
            ((IndividualInfoTablet)getActivity()).noneMessage.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against a resume delivered after the fragment has left its activity, since every
        // later step casts and uses getActivity().
        if (!isAdded()) {
            return;
        }

        // Keeps the soft keyboard closed when the form reappears, for example on return from an
        // option screen.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The pattern matches the zero-padded string onDateSelected builds, so a date picked here
        // always parses back into the label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getDefault());
        Date myDate = new Date();

        if (((IndividualInfoSuper)getActivity()).visOccurrence.date != null) {
            Date date = null;
            try {
                date = sdf.parse(((IndividualInfoSuper)getActivity()).visOccurrence.date);

                // On a parse failure the label keeps whatever text it had; the exception is only
                // printed.
                TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", date).toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            TextView_Date.setText("No Date");
        }

        // If visitationFirstLoad has not been set, we don't need to reset the button options.  If
        // if it has be set, we need to wipe out the previous Visitation's settings from the options
        // buttons.
        if (((IndividualInfoSuper)getActivity()).visitationFirstLoad) {
            // On the first showing, only the staff and type labels are reset and the flag is
            // cleared, so later resumes, such as returning from an option screen, show the values
            // chosen there.
            Button_Option_Staff.setText("Staff: <None Selected>");
            Button_Option_Type.setText("Type: <None Selected>");
            ((IndividualInfoSuper)getActivity()).visitationFirstLoad = false;
        } else {

            // A missing staff entry or an empty name shows the placeholder; otherwise the label is
            // the bare staff name with no "Staff:" prefix.
            if (((IndividualInfoSuper)getActivity()).visOccurrence.staff == null ||((IndividualInfoSuper)getActivity()).visOccurrence.staff.name.equals("")) {
                Button_Option_Staff.setText("Staff: <None Selected>");
            } else {
                Button_Option_Staff.setText(((IndividualInfoSuper) getActivity()).visOccurrence.staff.name);
            }

            if( ((IndividualInfoSuper)getActivity()).visOccurrence.visitType == null ||((IndividualInfoSuper)getActivity()).visOccurrence.visitType.name.equals("")) {
                Button_Option_Type.setText("Type: <None Selected>");
            } else {
                Button_Option_Type.setText(((IndividualInfoSuper)getActivity()).visOccurrence.visitType.name);
            }

            // Comment and reminder labels change only when there is non-empty text, so otherwise
            // they keep their current text.
            if ( null != ((IndividualInfoSuper)getActivity()).visOccurrence.visComment && !((IndividualInfoSuper)getActivity()).visOccurrence.visComment.equals("")) {
                Button_Option_Comment.setText("Comment: " + ((IndividualInfoSuper)getActivity()).visOccurrence.visComment);
            }

            // reminderMemo is dereferenced here, so a reminder present in visOccurrence must carry
            // a non-null memo.
            if (null != ((IndividualInfoSuper)getActivity()).visOccurrence.reminder && !((IndividualInfoSuper)getActivity()).visOccurrence.reminder.reminderMemo.equals("")) {
                Button_Option_Reminder.setText("Reminder: " + ((IndividualInfoSuper)getActivity()).visOccurrence.reminder.reminderMemo);
            }
        }

        // Only the phone host records which tab is showing and switches its navigation bar to
        // "Cancel".
        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone)getActivity()).setNavBar("Cancel");
            if (isUpdate) {
                ((IndividualInfoPhone)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATIONUPDATE;
            } else {
                ((IndividualInfoPhone)getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATIONADD;
            }
        }
    }

    /**
     * Passes the current date string as "dateString" when there is one, so the picker can start
     * from it; with no date the picker gets no arguments.
     */
    private void setDate() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        if (((IndividualInfoSuper)getActivity()).visOccurrence.date!= null && !((IndividualInfoSuper)getActivity()).visOccurrence.date.isEmpty()) {
            Bundle args = new Bundle();
            args.putString("dateString", ((IndividualInfoSuper)getActivity()).visOccurrence.date);
            date.setArguments(args);
        }
        /**
         * Set Call back to capture selected date
         */
        date.setTargetFragment(this, 0);

        // The result is routed both through the target fragment and through this direct listener,
        // which is what calls onDateSelected.
        date.setOnDateSelectedListener(this);

        // Shown as a dialog under the tag "datePicker" using this fragment's manager.
        date.show(getFragmentManager(), "datePicker");
    }

    /**
     * Builds the record to send from the two text fields and visOccurrence. It also has a side
     * effect: it promotes tmpOwner to owner. Mileage text that is not an optionally signed integer
     * or decimal, and number text that is not an optionally signed integer, is stored as 0, and a
     * missing reminder gives needsReminder 0 and empty reminder strings.
     */
    private VisitationRecord getAddDataRecord() {

        // A fresh record on each call replaces the previous one in the field that the save and
        // demo paths read.
        savedVisitationRecord = new VisitationRecord();

        String milValue = EditText_Mil.getText().toString().trim();
        // Accepts an optional minus sign, digits and an optional fractional part; " 7.25 " trims
        // to 7.25, while "7.", ".5" or "1,5" become 0.
        if(!milValue.matches("-?\\d+(\\.\\d+)?")) {
            milValue = "0";
        }
        savedVisitationRecord.mileage = Double.parseDouble(milValue);

        String numValue = EditText_Num.getText().toString().trim();
        // Only whole numbers pass, so "3.0" becomes 0; a digit string beyond int range such as
        // "99999999999" passes the pattern, but parseInt throws and the catch stores 0.
        if(!numValue.matches("-?\\d+")) {
            numValue = "0";
        }
        try {
            savedVisitationRecord.number = Integer.parseInt(numValue);
        } catch (NumberFormatException e) {
            savedVisitationRecord.number = 0;
        }

        // requireActivity throws when the fragment is detached, so this runs only while attached;
        // selectedIndividual must be non-null for the next line.
        VisitationOccurrence occurrence = ((IndividualInfoSuper) requireActivity()).visOccurrence;

        savedVisitationRecord.indvID = occurrence.selectedIndividual.id;
        savedVisitationRecord.visitationID = occurrence.visID;

        // Promotes a pending owner choice into owner and clears tmpOwner before the record is
        // sent, so later label rendering shows it as the owner.
        if (null != occurrence.tmpOwner) {
            occurrence.owner = occurrence.tmpOwner;
            occurrence.tmpOwner = null;
        }
        // No owner gives userID 0, the same value the owner checks treat as unowned.
        savedVisitationRecord.userID = (occurrence.owner != null) ? occurrence.owner.ownerID : 0;

        if (null == occurrence.reminder) {
            savedVisitationRecord.needsReminder = 0;
        } else {
            // The boolean flag is sent as 1 or 0.
            savedVisitationRecord.needsReminder = (occurrence.reminder.needsReminder) ? 1 : 0;
        }

        savedVisitationRecord.accessOption   = (occurrence.access != null) ? occurrence.access.accessOption: 0;
        // The reminder option comes from the access data but is sent only when a reminder also
        // exists; a reminder with no access data sends 0.
        savedVisitationRecord.reminderOption = (occurrence.reminder != null && occurrence.access != null)? occurrence.access.reminderOption: 0;

        /////////////////////////
        // Set Up Type Data
        /////////////////////////
        savedVisitationRecord.typeID = (occurrence.visitType != null) ? occurrence.visitType.id : 0;
        // The date is passed through as the "yyyy-MM-dd" string, or null when none was picked.
        savedVisitationRecord.visitdate = occurrence.date;
        savedVisitationRecord.indvName = (occurrence.visitType != null) ?  occurrence.visitType.name : "";
        // Newlines in the comment are sent as carriage returns; the reminder memo below gets the
        // same conversion.
        savedVisitationRecord.visComment = (occurrence.visComment != null) ? occurrence.visComment.replaceAll("\n", "\r") : "";

        if(null != occurrence.reminder) {
            savedVisitationRecord.remindDate = occurrence.reminder.reminderDate;
            savedVisitationRecord.remindMemo = occurrence.reminder.reminderMemo.replaceAll("\n", "\r");
            savedVisitationRecord.remindTime = occurrence.reminder.reminderTime;

            // Reminder recipient IDs also come from the access data and are empty when there is
            // none.
            savedVisitationRecord.reminderIds = (occurrence.access != null) ? occurrence.access.reminderIds : "";
        } else {
            savedVisitationRecord.remindDate = "";
            savedVisitationRecord.remindMemo = "";
            savedVisitationRecord.remindTime = "";
            savedVisitationRecord.reminderIds = "";
        }

        // Without access data, accessIds keeps whatever default the new VisitationRecord holds.
        savedVisitationRecord.accessIds = (occurrence.access != null) ? occurrence.access.accessIds : savedVisitationRecord.accessIds;

        // No staff chosen sends an empty name and ID 0.
        if (occurrence.staff != null) {
            savedVisitationRecord.staffName = occurrence.staff.name;
            savedVisitationRecord.staffID = occurrence.staff.id;
        } else {
            savedVisitationRecord.staffName = "";
            savedVisitationRecord.staffID = 0;
        }

        return savedVisitationRecord;
    }

    private void saveRecord() {

        // The add or update choice is made from the activity's editRecord flag, not from isUpdate.
        boolean isNew = true; // Add calls for new Records, update for edit of existing

        // getAddDataRecord runs while the API object is built, so savedVisitationRecord is already
        // set when onSaveClicked goes on to use it.
        if (((IndividualInfoSuper)requireActivity()).editRecord == true) {
            isNew = false;
        }

        // Saving this record is done in VisitationCreateEditAPI
        new VisitationCreateEditAPI(getSession(), getAddDataRecord(), isNew).execute();
    }

    @Override
    public void onDateSelected(String year, int yyyy, int mm, int dd) {
        this.yyyy = yyyy;
        this.mm = mm;
        this.dd = dd;

        // Build the date string from the selected numeric parts
        year = "" + yyyy;
        if(mm < 10) {
            year = year + "-0" + mm;
        } else {
            year = year + "-" + mm;
        }
        if(dd < 10) {
            year = year + "-0" + dd;
        } else {
            year = year + "-" + dd;
        }

            ((IndividualInfoSuper)getActivity()).visOccurrence.date = year;

        // Re-parses the string just built to show it in the "EEE, dd MMM yyyy" form, the same
        // display onResume uses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = new Date();

        if (((IndividualInfoSuper)getActivity()).visOccurrence.date != null) {
            Date date = null;
            try {
                date = sdf.parse(((IndividualInfoSuper)getActivity()).visOccurrence.date);

                TextView_Date.setText(DateFormat.format("EEE, dd MMM yyyy", date).toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            TextView_Date.setText("No Date");
        }
    }

    /**
     * Shown instead of saving in demo mode; the OK button navigates exactly as onSaveClicked does
     * after a real save.
     */
    private void displayDemoPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));

        // The session's visitation term is used for the record name in both message forms.
        String message = "You are in demo mode, so any saved changes to " + getSession().termsAPI.term_visitation + " records will not be recorded.";

        if (isUpdate) {
            message = "You are in demo mode, so you cannot update " + getSession().termsAPI.term_visitation + " records.";
        }

        builder.setTitle("Demo Mode")
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (getActivity().getClass() == IndividualInfoTablet.class) {
                        ((IndividualInfoTablet) getActivity()).refreshVisitationView(savedVisitationRecord);
                    } else { // phone code
                        ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATION;
                        ((IndividualInfoPhone) getActivity()).init();
                    }
                }).show();
    }

        /////////////////////////////////////////////////
        // Button Bar Methods
        /////////////////////////////////////////////////

    private void onStaffClicked(View v) {

        // Staff choice opens in the single left frame on a phone and in the right pane on a
        // tablet, tagged "VISSTAFF"; adding to the back stack lets Back return here and run
        // onResume again.
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Create details fragment
        VisitationStaffFragment details = new VisitationStaffFragment();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.replace(R.id.fragFrameLeft, details, "VISSTAFF");
        } else {
            ft.replace(R.id.fragFrameRight, details, "VISSTAFF");
        }
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();

        // On a phone this hides the navigation drawer, shows a "Cancel" nav bar and records
        // FRAGDETAIL as the current tab.
        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) getActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Same pattern as staff selection, opening the type screen under the tag "VISTYPE".
     */
    private void onTypeClicked(View v) {

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Create details fragment
        VisitationTypeFragment details = new VisitationTypeFragment();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.replace(R.id.fragFrameLeft, details, "VISTYPE");
        } else {
            ft.replace(R.id.fragFrameRight, details, "VISTYPE");
        }
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) getActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Same pattern as staff selection, opening the comment screen under the tag "VISCOMMENT".
     */
    private void onCommentClicked(View v) {

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Create details fragment
        VisitationCommentFragment details = new VisitationCommentFragment();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.replace(R.id.fragFrameLeft, details, "VISCOMMENT");
        } else {
            ft.replace(R.id.fragFrameRight, details, "VISCOMMENT");
        }
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) getActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Same pattern as staff selection, opening the reminder screen under the tag "VISREMIND".
     */
    private void onReminderClicked(View v) {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Create details fragment
        VisitationRemindFragment details = new VisitationRemindFragment();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.replace(R.id.fragFrameLeft, details, "VISREMIND");
        } else {
            ft.replace(R.id.fragFrameRight, details, "VISREMIND");
        }
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) getActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Same pattern as staff selection, opening the access screen under the tag "VISACCESS".
     */
    private void onAccessClicked(View v) {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Create details fragment
        VisitationAccessFragment details = new VisitationAccessFragment();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.replace(R.id.fragFrameLeft, details, "VISACCESS");
        } else {
            ft.replace(R.id.fragFrameRight, details, "VISACCESS");
        }
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = false;
            ((IndividualInfoPhone) getActivity()).setNavBar("Cancel");
            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
        }
    }

    /**
     * Opens the owner picker unless the user is editing a record owned by someone else with no
     * pending owner choice.
     */
    private void onOwnerClicked(View v) {

        int useraccess = ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().useraccessID;
        // -1 stands for "none" for both IDs, distinct from an ownerID of 0, which the check treats
        // as unowned.
        int owner = -1;
        int tmpOwner = -1;
        boolean canContinue = true;

        if (((IndividualInfoSuper)getActivity()).visOccurrence.owner != null) {
            owner = ((IndividualInfoSuper)getActivity()).visOccurrence.owner.ownerID;
        }

        if (((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner != null) {
            tmpOwner = ((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner.ownerID;
        }

        if (((IndividualInfoSuper)getActivity()).editRecord) {
            // Editing with useraccess 5, owner 9 and no tmpOwner (-1) blocks the picker; a pending
            // tmpOwner of 0 or more, an owner of 0, or an add (editRecord false) lets it open.
            if (useraccess != owner && owner != 0 && tmpOwner < 0) {
                canContinue = false;
            }
        }

        if (canContinue) {
            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Create details fragment
            SelectOwnerFragment details = new SelectOwnerFragment();

            if (getActivity().getClass() == IndividualInfoPhone.class) {
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                ft.replace(R.id.fragFrameLeft, details, "VISITOWNERSELECT");
            } else {
                ft.replace(R.id.fragFrameRight, details, "VISITOWNERSELECT");
            }
            ft.addToBackStack(null);
            // Commit the transaction
            ft.commit();

            if (getActivity().getClass() == IndividualInfoPhone.class) {
                ((IndividualInfoPhone) getActivity()).needsNavigationDrawer = false;
                ((IndividualInfoPhone) getActivity()).setNavBar("Select Owner");
                ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.FRAGDETAIL;
            }
        }
    }

    private void onSaveClicked(View v) {
        // Demo sessions never reach saveRecord; the popup handles the navigation instead.
        if (getSession().isDemo()) { // Don't save anything if in demo mode
            displayDemoPopup();
            return;
        }

        // Both fields are cleared of the keyboard, since either one may hold focus when Save is
        // tapped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(EditText_Num.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(EditText_Mil.getWindowToken(), 0);

        // Navigation below runs straight after saveRecord returns, without checking any result of
        // the API call.
        saveRecord();

        // The tablet refreshes its visitation view with the record just built; the phone resets
        // its tab to VISITATION and re-initialises.
        if (getActivity().getClass() == IndividualInfoTablet.class) {
            ((IndividualInfoTablet) getActivity()).refreshVisitationView(savedVisitationRecord);
        } else { // phone code

            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATION;
            ((IndividualInfoPhone) getActivity()).init();

        }
    }

    /**
     * Cancel discards both the owner and any pending owner choice in visOccurrence before leaving;
     * the tablet shows the visitation detail and the phone acts as Back.
     */
    private void onCancelClicked(View v) {
        // Clear some fields if set
        ((IndividualInfoSuper)getActivity()).visOccurrence.owner = null;
        ((IndividualInfoSuper)getActivity()).visOccurrence.tmpOwner = null;

        if (getActivity().getClass() == IndividualInfoTablet.class) {
            ((IndividualInfoTablet)getActivity()).displayVisitationDetail();
        } else { // phone code
            ((IndividualInfoPhone)getActivity()).onBackPressed();
        }
    }

    // Make sure we have a positive number for Number
    private void onNumFocusChanged(View v1, boolean hasFocus) {
        // Runs only when focus leaves the field and only flips the sign: "-5" becomes "5", while
        // text that is not a whole number is left as typed.
        if (!hasFocus) {
            String strValue = EditText_Num.getText().toString();
            int value = 0;

            if(strValue.matches("-?\\d+")) {
                try {
                    value = Integer.parseInt(strValue);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }

            if (value < 0) {
                value = value * -1;
                EditText_Num.setText(value + "");
            }
        }
    }

    // Make sure we have a positive number for Mileage
    private void onMilageFocusChange(View v, boolean hasFocus) {
        // Same rule as the number field, but because the value is a double, "-3" is rewritten as
        // "3.0" and "-2.5" as "2.5".
        if (!hasFocus) {
            String strValue = EditText_Mil.getText().toString();
            double value = 0;

            if(strValue.matches("-?\\d+(\\.\\d+)?")) {
                value = Double.parseDouble(strValue);
            }

            if (value < 0) {
                value = value * -1;
                EditText_Mil.setText(value + "");
            }
        }
    }
}
