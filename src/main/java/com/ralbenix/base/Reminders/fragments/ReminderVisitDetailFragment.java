/*
 * Shows one visitation reminder in detail and lets the user edit, delete, complete or snooze it.
 * The host activity, cast to RemindersInfoSuper, supplies the selected reminder and receives the
 * current tab, the back-stack and deleted flags, the loaded occurrence and the individual ID. On
 * each resume the fragment requests the visitation by its ID. The reply goes through
 * visitationRequestFinished, which on success calls loadVisitation to render the decoded, restyled
 * HTML in the WebView and show one of three button rows chosen by ownership and reminder state.
 * Complete and snooze rebuild a VisitationRecord from the loaded occurrence and save it; delete
 * sends a delete request and pops the fragment off the back stack.
 */
package com.ralbenix.base.Reminders.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.API.Visitation.VisitationCreateEditAPI;
import com.ralbenix.base.API.Visitation.VisitationDeleteAPI;
import com.ralbenix.base.API.Visitation.VisitationReminderAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoPhone;
import com.ralbenix.base.Reminders.RemindersInfoSuper;
import com.ralbenix.base.Reminders.models.Reminders;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.individuals.visitation.models.VisitationOccurrence;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the views found in onCreateView and the API object of the last load, whose occurrence is
 * the source for the record saved on complete or snooze.
 */
public class ReminderVisitDetailFragment extends Fragment {
    /**
     * Replaced by each getVisitation call; getVisitationRecord reads its visitationOccurrence, and
     * the remind buttons sit in rows that stay invisible until loadVisitation has run.
     */
    VisitationReminderAPI visitationDetailAPI;
    ProgressBar progressBar;
    WebView webInfo;
    TextView deleteMsg;
    TextView indvName;
    /**
     * Set from the loaded visitation in loadVisitation and 0 until then; it goes into the saved
     * record, the delete request and the Show Individual intent.
     */
    public int indvID;
    /**
     * Parsed from the reminder's resourceID in onCreateView, or -1 when the reminder, its
     * attributes or its resourceID is null.
     */
    public int visitID;
    View view;
    Button editButton1;
    Button editButton2;
    Button editButton3;
    Button deleteButton1;
    Button deleteButton2;
    Button remindButton1;
    Button remindButton2;
    /**
     * Becomes true after a successful load and is not reset by any code here; onPrepareOptionsMenu
     * reads it to enable Show Individual.
     */
    private boolean visitationIsLoaded;
    /**
     * All three rows start invisible; loadVisitation shows exactly one of them once the owner and
     * reminder state are known.
     */
    LinearLayout threeButtonsView;
    LinearLayout twoButtonsOwnerView;
    LinearLayout twoButtonsNonOwnerView;
    /**
     * Taken from the activity when the view is created; its description is used as the
     * individual's name and its resourceID as the visitation ID.
     */
    Reminders selectedReminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tells the activity that the visit detail tab is current and that this view was not
        // restored from the back stack; onDestroyView sets that flag back to true.
        super.onCreate(savedInstanceState);
        ((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.REMINDVISIT;
        ((RemindersInfoSuper)getActivity()).visitationFragFromBackStack = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.selectedReminder = ((RemindersInfoSuper)getActivity()).selectedReminder;

        if(selectedReminder != null && selectedReminder.attributes != null && selectedReminder.attributes.resourceID != null) {
            // Integer.parseInt throws NumberFormatException when resourceID is not a decimal
            // integer; a resourceID of "42" makes visitID 42.
            this.visitID = Integer.parseInt(selectedReminder.attributes.resourceID);
        }
        else {
            this.visitID = -1;
        }

        this.view = inflater.inflate(R.layout.fragment_reminder_visitation_detail, container, false);
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        this.setHasOptionsMenu(true);

        threeButtonsView = (LinearLayout)this.view.findViewById(R.id.threeButtonsView);
        twoButtonsOwnerView = (LinearLayout)this.view.findViewById(R.id.twoButtonsOwnerView);
        twoButtonsNonOwnerView = (LinearLayout)this.view.findViewById(R.id.twoButtonsNonOwnerView);
        // The rows stay hidden until loadVisitation knows whether the user owns the visitation and
        // whether its reminder is pending.
        threeButtonsView.setVisibility(View.INVISIBLE);
        twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);

        this.progressBar = (ProgressBar)this.view.findViewById(R.id.pbSpinner);
        // The spinner turns until visitationRequestFinished or showDeletedMessage hides it.
        this.progressBar.setVisibility(View.VISIBLE);

        this.deleteMsg = (TextView)this.view.findViewById(R.id.tvDeleted);
        deleteMsg.setVisibility(View.INVISIBLE);

        this.webInfo = (WebView)this.view.findViewById(R.id.wvVisitation);
        // A transparent WebView lets the white text set by the CSS in styleVisitationHTML sit on
        // the layout's own background.
        this.webInfo.setBackgroundColor(Color.TRANSPARENT);

        this.indvName = (TextView)this.view.findViewById(R.id.tvIndvName);

        editButton1 = (Button)this.view.findViewById(R.id.bEdit1);
        editButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides this row's edit and delete buttons before setting the tab to UPDATEVISIT
                // and calling the activity's init.
                editButton1.setVisibility(View.INVISIBLE);
                deleteButton1.setVisibility(View.INVISIBLE);
                ((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.UPDATEVISIT;
                ((RemindersInfoSuper)getActivity()).init();
            }
        });

        this.deleteButton1 = (Button)this.view.findViewById(R.id.bDelete1);
        deleteButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete asks for confirmation first; Yes starts the delete request, closes the
                // dialog and pops this fragment off the activity's back stack at once, without
                // waiting for the reply.
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom));
                alert.setTitle("Warning");
                alert.setMessage("Are you sure you want to delete? This cannot be undone.");
                alert.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        deleteRecord();
                        dialog.cancel();
                        ((RemindersInfoSuper)getActivity()).fragMan.popBackStack();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        remindButton1 = (Button) this.view.findViewById(R.id.bRemind1);
        remindButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A useraccessID of 0 means the user has no access level, as the error dialog
                // states; such users get that dialog instead of the remind options.
                if (((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().useraccessID == 0) {
                    displayInvalidAccessErr();
                } else {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
                    alert.setTitle("Remind Options");
                    // Complete and Snooze both save through updateVisitation; they differ only in
                    // the reminder date and needsReminder value put into the record.
                    alert.setNeutralButton("Complete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            remindComplete();
                        }
                    });
                    alert.setNegativeButton("Snooze 1 day", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            snoozeOneDay();
                        }
                    });

                    // The Cancel button is added only when the host is exactly RemindersInfoPhone,
                    // compared by class, so a subclass of it does not match; other hosts show only
                    // Complete and Snooze.
                    if (getActivity().getClass() == RemindersInfoPhone.class) {
                        alert.setPositiveButton("     Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                    }
                    alert.create().show();
                }
            }
        });

        editButton2 = (Button)this.view.findViewById(R.id.bEdit2);
        editButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editButton2.setVisibility(View.INVISIBLE);
                deleteButton2.setVisibility(View.INVISIBLE);

                editButton2.getContext();
                ((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.UPDATEVISIT;
                ((RemindersInfoSuper)getActivity()).init();
            }
        });

        this.deleteButton2 = (Button)this.view.findViewById(R.id.bDelete2);
        deleteButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom));
                alert.setTitle("Warning");
                alert.setMessage("Are you sure you want to delete? This cannot be undone.");
                alert.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        deleteRecord();
                        dialog.cancel();
                        ((RemindersInfoSuper)getActivity()).fragMan.popBackStack();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });


        editButton3 = (Button)this.view.findViewById(R.id.bEdit3);
        editButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editButton3.setVisibility(View.INVISIBLE);
                // This row's edit and remind buttons are hidden before the switch to the update
                // tab.
                remindButton2.setVisibility(View.INVISIBLE);

                editButton3.getContext();
                ((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.UPDATEVISIT;
                ((RemindersInfoSuper)getActivity()).init();
            }
        });

        this.remindButton2 = (Button)this.view.findViewById(R.id.bRemind2);
        remindButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().useraccessID == 0)
                {
                    displayInvalidAccessErr();
                }
                else {

                    final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
                    alert.setTitle("Remind Options");
                    alert.setNeutralButton("Complete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            remindComplete();
                        }
                    });
                    alert.setNegativeButton("Snooze 1 day", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            snoozeOneDay();
                        }
                    });
                    // Unlike the dialog of the first remind button, this one always adds Cancel,
                    // whatever the host activity.
                    alert.setPositiveButton("     Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert.create().show();
                }
            }
        });

        return view;
    }

    /**
     * Saves the record with the reminder date unchanged and needsReminder forced to 0.
     */
    private void remindComplete() {
        updateVisitation(true);
    }

    /**
     * Saves the record with the reminder date one day later and needsReminder kept as it was
     * loaded.
     */
    private void snoozeOneDay() {
        updateVisitation(false);
    }

    /**
     * Parses a yyyy-MM-dd date, adds one calendar day through Calendar and formats it back in the
     * same pattern, so the day after the last day of a month becomes the first day of the next
     * month, and likewise across a year.
     */
    private String addOneDay(String stringDate) {

        // SimpleDateFormat uses the default locale and time zone; one formatter both parses and
        // formats, so the output keeps the input's pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        try {
            date = formatter.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        date = c.getTime();
        String output = formatter.format(date);
        return output;
    }

    private void updateVisitation(boolean isRemindComplete){
        // The record is built now, from the occurrence of the last load, before the save request
        // starts.
        final VisitationCreateEditAPI api = new VisitationCreateEditAPI(((RalbenixApplication)requireActivity().getApplication()).session, getVisitationRecord(isRemindComplete), false);
        api.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {
                // A successful snooze or complete fetches the visitation again, as a resume does;
                // any other reply shares the load's completion path.
                if (isAdded() && responseType == RalbenixSession.ResponseType.OK) {
                    getVisitation();
                } else {
                    visitationRequestFinished(responseType, api.visitationDeleted);
                }
            }
        };
        api.execute();
    }

    /**
     * Copies each field of the loaded occurrence into a new VisitationRecord, changing only the
     * reminder flag and date and turning newlines in the comment and memo into carriage returns.
     */
    private VisitationRecord getVisitationRecord(boolean isRemindComplete)
    {
        VisitationOccurrence visitationOccurrence = visitationDetailAPI.visitationOccurrence;
        VisitationRecord record = new VisitationRecord();
        record.indvID = indvID;
        record.visitationID = visitID;
        record.mileage = visitationOccurrence.mileage;
        record.number = visitationOccurrence.number;
        // Completing always sends 0; snoozing keeps the loaded state, so a pending reminder stays
        // 1 and a finished one stays 0.
        record.needsReminder = (isRemindComplete || !visitationOccurrence.reminder.needsReminder ? 0 : 1);
        record.accessOption = visitationOccurrence.access.accessOption;
        record.reminderOption= visitationOccurrence.access.reminderOption;
        record.typeID = visitationOccurrence.visitType.id;
        record.visitdate = visitationOccurrence.date;
        // The individual's name is taken from the selected reminder's description, not from the
        // occurrence.
        record.indvName = selectedReminder.attributes.description;
        // Each \n becomes \r, so a two-line comment "a\nb" is sent as "a\rb"; the reminder memo
        // below gets the same treatment.
        record.visComment = visitationOccurrence.visComment.replaceAll("\n","\r");
        if (isRemindComplete == true){
            record.remindDate = visitationOccurrence.reminder.reminderDate;
        }
        else {
            // Snooze path: the stored reminder date moves forward one day through addOneDay.
            record.remindDate = addOneDay(visitationOccurrence.reminder.reminderDate);
        }
        // A null reminder time is sent as an empty string.
        record.remindTime = ((visitationOccurrence.reminder != null) && (visitationOccurrence.reminder.reminderTime != null)) ? visitationOccurrence.reminder.reminderTime : "";
        record.remindMemo = visitationOccurrence.reminder.reminderMemo.replaceAll("\n","\r");
        record.accessIds = visitationOccurrence.access.accessIds;
        record.reminderIds = visitationOccurrence.access.reminderIds;
        record.staffID = visitationOccurrence.staff.id;
        return record;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Marks for the activity that the visitation view has gone; onCreate of a new instance
        // sets the flag back to false.
        super.onDestroyView();
        ((RemindersInfoSuper)getActivity()).visitationFragFromBackStack = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume runs a fresh load, so coming back to this fragment shows current data from
        // the server.
        fragmentSetup();
    }

    private void fragmentSetup()
    {
        // The name is set only when the reminder and its attributes exist; otherwise the layout's
        // text stays.
        if (selectedReminder != null && selectedReminder.attributes != null) {
            this.indvName.setText(selectedReminder.attributes.description);
        }
        this.getVisitation();
        ((RemindersInfoSuper)getActivity()).setNavBar("Visitation");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments before inflating
        // show_individual_tabs, so only that menu appears.
        menu.clear();
        ((RemindersInfoSuper)getActivity()).getMenuInflater().inflate(R.menu.show_individual_tabs,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Item 0 of the menu is enabled only after a successful load and while the activity has
        // not marked the visitation deleted.
        if (visitationIsLoaded && !((RemindersInfoSuper)getActivity()).visitationDeleted) {
            menu.getItem(0).setEnabled(true);
        }
        else{
            menu.getItem(0).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.show_indv) {
            loadIndividual();
        }
        // Returns true for every item, which tells the framework the selection is consumed,
        // whether or not it was Show Individual.
        return true;
    }

    private void loadIndividual()
    {
        Intent intent;
        // Tablets open IndividualInfoTablet and phones IndividualInfoPhone, chosen by the
        // application's tablet flag.
        if (((RalbenixApplication)getActivity().getApplication()).getTablet()) {
            intent = new Intent(getActivity(), IndividualInfoTablet.class);
        } else {
            intent = new Intent(getActivity(), IndividualInfoPhone.class);
        }

        // SELECTED_ID carries indvID, which is 0 until a load sets it; the menu item stays
        // disabled until then.
        intent.putExtra("SELECTED_ID", this.indvID);
        startActivity(intent);
    }

    void getVisitation(){
        // With no selected reminder no request is sent, so the spinner keeps turning and no
        // buttons appear.
        if (selectedReminder != null) {
            // Uses visitID, which is -1 when the reminder had no resourceID; each call replaces
            // the stored API object.
            this.visitationDetailAPI = new VisitationReminderAPI( ((RalbenixApplication)requireActivity().getApplication()).session, visitID);
            this.visitationDetailAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
                @Override
                public void requestFinished(RalbenixSession.ResponseType responseType) {
                    visitationRequestFinished(responseType, visitationDetailAPI.visitationDeleted);
                }
            };

            this.visitationDetailAPI.execute();
        }
    }

    void loadVisitation(){
        // Does nothing when the API object is missing or returned no detail HTML.
        if ((this.visitationDetailAPI != null) && (this.visitationDetailAPI.visitationDetail != null))
        {
            // Publishes the occurrence to the activity first, then records the individual ID here
            // and on the activity for the menu, the delete request and the record.
            populateVisOccurrence();
            this.visitationIsLoaded = true;
            this.indvID = visitationDetailAPI.indvID;
            ((RemindersInfoSuper)getActivity()).selectedIndvID = indvID;
            this.progressBar.setVisibility(View.INVISIBLE);
            this.webInfo.setBackgroundColor(Color.TRANSPARENT);

            String styledHTML = this.visitationDetailAPI.visitationDetail;
            try {
                // The detail arrives URL-encoded; decoding turns "%3Cp%3E" into "<p>" and each "+"
                // into a space.
                styledHTML = URLDecoder.decode(styledHTML, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            styledHTML = styleVisitationHTML(styledHTML);
            this.webInfo.loadDataWithBaseURL("file:///android_asset/", styledHTML, "text/html", "UTF-8", null);

            // The visitation's userID is compared with the logged-in user's access ID: an owner
            // with a pending reminder gets the three-button row, an owner without one gets the
            // owner's two-button row, and anyone else gets the non-owner row.
            if (visitationDetailAPI.userID == ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().useraccessID)
            {
                if (visitationDetailAPI.visitationOccurrence.reminder.needsReminder) {
                    showThreeButtons();
                }
                else {
                    showOwnersTwoButtons();
                }
            }
            else {
                showNonOwnersTwoButtons();
            }
            // Show Individual is enabled in onPrepareOptionsMenu once the visitation is loaded.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Each show helper makes one row visible and hides the other two; showNoButtons hides all
     * three.
     */
    private void showThreeButtons(){
        this.threeButtonsView.setVisibility(View.VISIBLE);
        this.twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        this.twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);
    }

    private void showOwnersTwoButtons(){
        this.threeButtonsView.setVisibility(View.INVISIBLE);
        this.twoButtonsOwnerView.setVisibility(View.VISIBLE);
        this.twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);
    }

    private void showNonOwnersTwoButtons(){
        this.threeButtonsView.setVisibility(View.INVISIBLE);
        this.twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        this.twoButtonsNonOwnerView.setVisibility(View.VISIBLE);
    }

    private void showNoButtons(){
        this.threeButtonsView.setVisibility(View.INVISIBLE);
        this.twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        this.twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Wraps the server HTML in a head holding inline CSS and a body, or returns null for null
     * input.
     */
    public String styleVisitationHTML(String htmlResponse)
    {
        if (htmlResponse != null) {
            // Point the server's icon names at the images bundled in the assets folder
            String theHtmlResponse = htmlResponse;
            theHtmlResponse = theHtmlResponse.replace("<img src=\"11-clock.png\"", "<img src=\"clock.png\"");
            theHtmlResponse = theHtmlResponse.replace("<img src=\"123-id-card.png\"", "<img src=\"id_card.png\"");
            theHtmlResponse = theHtmlResponse.replace("<img src=\"157-wrench.png\"", "<img src=\"wrench.png\"");

            // Paragraph width in CSS pixels: the WebView width in physical pixels divided by the
            // display density, minus 60; a 1080-pixel view at density 3.0 gives 360 - 60 = 300.0,
            // written as "300.0px".
            String maxWebWidth = String.valueOf((float)webInfo.getWidth() / getActivity().getResources().getDisplayMetrics().density - 60.0f);
            String css = "<style type=\"text/css\">body {font-family:helvetica; color:#FFFFFF;} p {word-wrap: break-word; white-space:pre-wrap; max-width:"+ maxWebWidth + "px;} div {margin-bottom:8px;} h1 {font-size:14pt; font-weight:900; color:#FFFFFF; margin-bottom:4px;} thead * {font-weight: 900; padding:15px} table {width:100%; border-collapse:collapse} td {padding:4px; margin:0px} table,th</style>";
            String content = "<head>"+ css + "</head><body>"+theHtmlResponse+"</body>";
            return content;
        }

        return null;
    }

    private void deleteRecord(){
        // The delete request uses the reminder's resourceID, the same value visitID was parsed
        // from, together with the loaded indvID.
        int inReminderID = Integer.parseInt(this.selectedReminder.attributes.resourceID);
        final VisitationDeleteAPI api = new VisitationDeleteAPI(((RalbenixApplication) requireActivity().getApplication()).session, this.indvID, inReminderID);
        api.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {
                visitationRequestFinished(responseType, api.visitationDeleted);
            }
        };

        api.execute();

        // The page is blanked and the activity flagged as deleted at once, before the reply
        // arrives; the menu then keeps Show Individual disabled.
        webInfo.loadUrl("about:blank");
        ((RemindersInfoSuper)getActivity()).visitationDeleted = true;
        editButton1.setVisibility(View.INVISIBLE);
        deleteButton1.setVisibility(View.INVISIBLE);
        deleteMsg.setVisibility(View.VISIBLE);
    }

    private void populateVisOccurrence()
    {
        // Runs only when the load carried an occurrence and the fragment is still attached; the
        // activity then holds the very same occurrence object as the API.
        if ((this.visitationDetailAPI != null) && this.visitationDetailAPI.visitationOccurrence != null && getActivity() != null)
        {
            if (((RemindersInfoSuper)getActivity()).visitOccurrence == null)
            {
                ((RemindersInfoSuper)getActivity()).visitOccurrence = new VisitationOccurrence();
            }
            ((RemindersInfoSuper)getActivity()).visitOccurrence = this.visitationDetailAPI.visitationOccurrence;
        }
    }

    /**
     * Shared completion path for load, save and delete replies. A deleted result shows the deleted
     * message whatever the response type; otherwise OK hides the spinner and loads the visitation,
     * and errors pass a code to the application's displayError: 13 when not logged in, 1 for a
     * timeout or no internet, 14 for anything else.
     */
    private void visitationRequestFinished(RalbenixSession.ResponseType responseType, boolean isDeleted) {
        // A reply that arrives after the screen has closed (a delete pops it at once) is dropped.
        if (!isAdded()) {
            return;
        }
        if (isDeleted) {
            showDeletedMessage();
            return;
        }

        if (responseType == RalbenixSession.ResponseType.OK) {
            progressBar.setVisibility(View.INVISIBLE);
            loadVisitation();
        } else if (responseType == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
            ((BaseApplication)requireActivity().getApplication()).displayError(13);
        } else if ((responseType == RalbenixSession.ResponseType.CONNECTION_TIMEOUT) || (responseType == RalbenixSession.ResponseType.NO_INTERNET)) {
            ((BaseApplication)requireActivity().getApplication()).displayError(1);
        } else {
            ((BaseApplication)requireActivity().getApplication()).displayError(14);
        }
    }

    private void displayInvalidAccessErr()
    {
        // The application name is read here so it can be placed into the message text.
        RalbenixApplication app = ((RalbenixApplication)getActivity().getApplication());
        String appName = app.getAppName();

        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

        alert.setTitle("Error").setMessage("You do not have a user access level, so you cannot modify visitation records. " +
                "Please contact your " +  appName +" Administrator to resolve this.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        // The dialog has only an OK button; it changes nothing and leaves the detail screen as it
        // was.
        alert.show();

    }

    /**
     * Hides all button rows, the spinner, the HTML and the name, leaving only the deleted text
     * visible.
     */
    private void showDeletedMessage() {
        showNoButtons();
        this.progressBar.setVisibility(View.INVISIBLE);
        this.webInfo.setVisibility(View.INVISIBLE);
        this.indvName.setVisibility(View.INVISIBLE);
        this.deleteMsg.setVisibility(View.VISIBLE);
    }

}
