/*
 * Shows one visitation record as styled HTML in a WebView and offers edit, delete and reminder
 * actions depending on who owns the record and whether a reminder is pending. On resume it
 * requests the record's table from the server for the host activity's selectedVisitationRecord.
 * The response reaches requestFinished, which calls loadVisitation to render the HTML and make
 * exactly one of four button rows visible. Edit copies the selected record into the activity's
 * shared visOccurrence and opens VisitationAddFragment. Delete and the remind options (complete,
 * or snooze one day) send requests through the session. Phone and tablet hosts differ in which
 * frame is replaced and how the screen is refreshed afterwards.
 */
package com.ralbenix.base.individuals.visitation;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.Visitation.VisitationCreateEditAPI;
import com.ralbenix.base.API.Visitation.VisitationDeleteAPI;
import com.ralbenix.base.API.Visitation.VisitationTableAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.individuals.visitation.models.Staff;
import com.ralbenix.base.individuals.visitation.models.VisitationAccess;
import com.ralbenix.base.individuals.visitation.models.VisitationOwner;
import com.ralbenix.base.individuals.visitation.models.VisitationReminder;
import com.ralbenix.base.individuals.visitation.models.VisitationType;
import com.ralbenix.base.models.IndividualFullInfo;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class VisitationDetailFragment  extends BaseFragment {
    View view;

    /**
     * Four alternative button rows. All start invisible, and once data has loaded the show methods
     * below keep exactly one of them visible.
     */
    LinearLayout threeButtonsView;
    LinearLayout twoButtonsOwnerView;
    LinearLayout twoButtonsNonOwnerView;
    LinearLayout oneButtonEditView;

    public WebView webInfo;
    public Button editButton2;
    public Button deleteButton2;
    public Button remindButton1;
    public Button remindButton2;
    public Button Button_Edit;
    public Button Button_Delete;
    public Button editButton3;
    public Button editButton4;

    /**
     * Latest table request. It is both the running request and, once finished, the source of
     * visitationTable and attributes read by loadVisitation; it is null when no record is
     * selected.
     */
    VisitationTableAPI visitationInfo2;
    TermsAPI appTerms;

    /**
     * The logged-in user's access ID, compared with a record's userID to decide ownership. It
     * stays 0 when no connection info exists.
     */
    int userAccessID;

    Boolean deletingRow = false;

    MobileProvisionAPI connectionInfo;

    /**
     * Set after a reminder update refreshes the table on a tablet host, and cleared again on the
     * next OK response.
     */
    boolean remindButtonClicked = false;

    ProgressBar progressBar;

    public VisitationDetailFragment() {
        //empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appTerms = ((RalbenixApplication) getActivity().getApplication()).session.termsAPI;

        connectionInfo = ((RalbenixApplication) getActivity().getApplication()).getConnectionInfo();

        // connectionInfo may be null, in which case userAccessID keeps its default 0 and both
        // remind buttons show the access error instead of their options.
        if (connectionInfo != null) {
            userAccessID = connectionInfo.useraccessID;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_visitation_detail, container, false);

        threeButtonsView = (LinearLayout) view.findViewById(R.id.threeButtonsView);
        twoButtonsOwnerView = (LinearLayout) view.findViewById(R.id.twoButtonsOwnerView);
        twoButtonsNonOwnerView = (LinearLayout) view.findViewById(R.id.twoButtonsNonOwnerView);
        oneButtonEditView = (LinearLayout) view.findViewById(R.id.oneButtonEditView);

        // All rows stay hidden and the spinner shows until loadVisitation picks a row for the
        // loaded record.
        threeButtonsView.setVisibility(View.INVISIBLE);
        twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);
        oneButtonEditView.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) view.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.VISIBLE);

        webInfo = (WebView) view.findViewById(R.id.wvVisitation);
        webInfo.setBackgroundColor(Color.TRANSPARENT);

        Button_Edit = (Button) view.findViewById(R.id.bEdit1);
        // Edit and delete in the first row stay disabled until loadVisitation enables them after a
        // response arrives.
        Button_Edit.setEnabled(false);
        Button_Edit.setOnClickListener(v -> {
            // The tapped row's buttons are hidden before navigating to the edit screen, so they
            // cannot be tapped again while the transaction runs.
            Button_Edit.setVisibility(View.INVISIBLE);
            Button_Delete.setVisibility(View.INVISIBLE);
            editButtonClicked();
        });

        Button_Delete = (Button) view.findViewById(R.id.bDelete1);
        Button_Delete.setEnabled(false);
        Button_Delete.setOnClickListener(v -> deleteButtonClicked());

        // The two remind buttons open the same kind of options dialog but place Complete, Snooze
        // and Cancel in different dialog button slots.
        remindButton1 = (Button) view.findViewById(R.id.bRemind1);
        remindButton1.setOnClickListener(this::onRemind1Clicked);

        editButton2 = (Button) view.findViewById(R.id.bEdit2);
        editButton2.setOnClickListener(v -> {
            editButton2.setVisibility(View.INVISIBLE);
            deleteButton2.setVisibility(View.INVISIBLE);
            editButtonClicked();
        });

        deleteButton2 = (Button) view.findViewById(R.id.bDelete2);
        deleteButton2.setOnClickListener(v -> deleteButtonClicked());

        editButton3 = (Button) view.findViewById(R.id.bEdit3);
        editButton3.setOnClickListener(v -> {
            editButton3.setVisibility(View.INVISIBLE);
            remindButton2.setVisibility(View.INVISIBLE);
            editButtonClicked();
        });

        remindButton2 = (Button) view.findViewById(R.id.bRemind2);
        remindButton2.setOnClickListener(this::onRemind2Clicked);

        editButton4 = (Button) view.findViewById(R.id.bEdit4);
        editButton4.setOnClickListener(v -> {
            editButton4.setVisibility(View.INVISIBLE);
            editButtonClicked();
        });

        return view;
    }

    /**
     * Clears needsReminder on the shared selected record and saves it; updateVisitation(true)
     * clears it again while building the request.
     */
    private void remindComplete() {
        ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.needsReminder = 0;
        updateVisitation(true);
    }

    /**
     * Moves the selected record's remindDate forward by one calendar day and saves it, leaving
     * needsReminder untouched.
     */
    private void snoozeOneDay() {
        String remindDate = ((IndividualInfoSuper) requireActivity()).selectedVisitationRecord.remindDate;
        ((IndividualInfoSuper) requireActivity()).selectedVisitationRecord.remindDate = addOneDay(remindDate);
        updateVisitation(false);
    }

    /**
     * Sends the selected record as an update and blocks on get() until the request ends, so the
     * refresh below runs after the save. Interruption or failure is only printed, and the refresh
     * still runs.
     */
    private void updateVisitation(boolean setComplete) {
        VisitationCreateEditAPI visitationInfo = new VisitationCreateEditAPI(getSession(), visitationUpdateRecord(setComplete), false);
        visitationInfo.sessionResponseHandler = this;

        try {
            visitationInfo.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        ((IndividualInfoSuper) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATION;

        // On tablet hosts the table is fetched again in place; on a phone the whole activity is
        // re-initialised, with the visitation tab selected just above.
        if (requireActivity().getClass() != IndividualInfoPhone.class) {
            getUpdatedVisitationTable();
            remindButtonClicked = true;
        } else {
            ((IndividualInfoPhone) requireActivity()).init();
        }
    }

    /**
     * Returns the activity's selectedVisitationRecord itself, not a copy, so every change below
     * also alters the shared record. visComment and remindMemo must be non-null, because
     * replaceAll is called on them directly.
     */
    private VisitationRecord visitationUpdateRecord(boolean dateComplete) {
        VisitationRecord updatedRecord = ((IndividualInfoSuper) requireActivity()).selectedVisitationRecord;
        updatedRecord.indvID = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.indvID;
        updatedRecord.visitationID = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.visitationID;

        if (dateComplete) {
            updatedRecord.needsReminder = 0;

        }

        // Line breaks in the comment and memo are sent as carriage returns, and a null remindTime
        // is sent as an empty string.
        updatedRecord.visComment = updatedRecord.visComment.replaceAll("\n", "\r");

        updatedRecord.remindTime = updatedRecord.remindTime == null ? "" : updatedRecord.remindTime;
        updatedRecord.remindMemo = updatedRecord.remindMemo.replaceAll("\n", "\r");


        return updatedRecord;
    }

    /**
     * Parses a yyyy-MM-dd date, adds one day through Calendar so that month and year ends roll
     * over, and formats the result back in the same pattern. If parsing fails, d keeps its initial
     * value, the current date, so the result is tomorrow.
     */
    private String addOneDay(String date) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date d = new Date();
        try {
            d = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DATE, 1);

        return simpleDateFormat.format(calendar.getTime());
    }

    private void deleteButtonClicked() {
        // Demo sessions get a popup and never reach the confirmation dialog.
        if (getSession().isDemo()) {
            displayDemoPopup();
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

        alertDialog.setTitle("Warning");
        alertDialog.setMessage("Are you sure you want to delete? This cannot be undone.");
        // Yes starts the delete request without waiting for it. It then immediately replaces the
        // left frame with the records list, putting this screen on the back stack.
        alertDialog.setPositiveButton("Yes", (dialog, which) -> {
            deleteRecord();
            dialog.cancel();

            Fragment fragment = new VisitationRecordsFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragFrameLeft, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        alertDialog.setNegativeButton("No", (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    /**
     * Copies the selected record into the activity's shared visOccurrence, which the edit screen
     * is given through the activity, then opens VisitationAddFragment with isUpdate true. The
     * individual, staff, type and access objects are created fresh on each call, while an existing
     * owner object is reused.
     */
    private void editButtonClicked() {
        ((IndividualInfoSuper) getActivity()).visOccurrence.visID = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.visitationID;
        ((IndividualInfoSuper) getActivity()).visOccurrence.mileage = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.mileage;
        ((IndividualInfoSuper) getActivity()).visOccurrence.number = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.number;
        ((IndividualInfoSuper) getActivity()).visOccurrence.selectedIndividual = new IndividualFullInfo(getSession());
        ((IndividualInfoSuper) getActivity()).visOccurrence.selectedIndividual.id = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.indvID;
        ((IndividualInfoSuper) getActivity()).visOccurrence.selectedIndividual.fullName = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.indvName;
        ((IndividualInfoSuper) getActivity()).visOccurrence.selectedIndividual.fmAddress_ID = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.addressID;

        ((IndividualInfoSuper) getActivity()).visOccurrence.staff = new Staff();
        ((IndividualInfoSuper) getActivity()).visOccurrence.staff.id = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.staffID;
        ((IndividualInfoSuper) getActivity()).visOccurrence.staff.name = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.staffcode_id_desc;

        ((IndividualInfoSuper) getActivity()).visOccurrence.visitType = new VisitationType();
        ((IndividualInfoSuper) getActivity()).visOccurrence.visitType.id = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.typeID;
        ((IndividualInfoSuper) getActivity()).visOccurrence.visitType.name = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.visittype_desc;

        ((IndividualInfoSuper) getActivity()).visOccurrence.date = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.visitdate;
        ((IndividualInfoSuper) getActivity()).visOccurrence.visComment = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.visComment;

        ((IndividualInfoSuper) getActivity()).visOccurrence.access = new VisitationAccess
                (((IndividualInfoSuper) getActivity()).selectedVisitationRecord.accessIds, ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.reminderIds);

        ((IndividualInfoSuper) getActivity()).visOccurrence.access.accessOption = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.accessOption;
        ((IndividualInfoSuper) getActivity()).visOccurrence.access.reminderOption = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.reminderOption;

        if (((IndividualInfoSuper) getActivity()).visOccurrence.owner == null) {
            ((IndividualInfoSuper) getActivity()).visOccurrence.owner = new VisitationOwner();
        }

        ((IndividualInfoSuper) getActivity()).visOccurrence.owner.ownerID = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.userID;
        ((IndividualInfoSuper) getActivity()).visOccurrence.owner.ownerName = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.owner;

        // A record without a remindDate clears any earlier reminder. Otherwise needsReminder 1
        // becomes true and any other value becomes false.
        if (((IndividualInfoSuper) getActivity()).selectedVisitationRecord.remindDate == null) {
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder = null;
        } else {
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder = new VisitationReminder();
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderMemo = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.remindMemo;
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.needsReminder =
                    (((IndividualInfoSuper) getActivity()).selectedVisitationRecord.needsReminder == 1);
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderTime = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.remindTime;
            ((IndividualInfoSuper) getActivity()).visOccurrence.reminder.reminderDate = ((IndividualInfoSuper) getActivity()).selectedVisitationRecord.remindDate;
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = new VisitationAddFragment();

        Bundle args = new Bundle();
        args.putBoolean("isUpdate", true);
        fragment.setArguments(args);


        ((IndividualInfoSuper) getActivity()).visitationFirstLoad = false;
        ((IndividualInfoSuper) getActivity()).editRecord = true;

        // Phones replace the left frame and other hosts the right frame. The VISITUPDATE tag and
        // the back stack entry let Back return to this detail screen.
        if (getActivity().getClass() == IndividualInfoPhone.class) {
            fragmentTransaction.replace(R.id.fragFrameLeft, fragment, "VISITUPDATE");
        } else {
            fragmentTransaction.replace(R.id.fragFrameRight, fragment, "VISITUPDATE");
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The record is reloaded each time the fragment resumes, so returning from the edit screen
     * shows current data. Phone hosts also switch the nav bar to Back and record the detail tab as
     * current.
     */
    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);

        if (getActivity().getClass() == IndividualInfoPhone.class) {
            ((IndividualInfoPhone) getActivity()).setNavBar("Back");
            ((IndividualInfoPhone) getActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.VISITATIONDETAIL;
        }

        fragmentSetup();
    }

    /**
     * With no selected record nothing is requested and only the spinner is hidden, leaving all
     * four button rows invisible.
     */
    public void fragmentSetup() {
        if (((IndividualInfoSuper) getActivity()).selectedVisitationRecord != null) {
            getVisitationTable();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each show method makes its own row visible and the other three invisible; loadVisitation
     * decides which one to call.
     */
    private void showThreeButtons() {
        threeButtonsView.setVisibility(View.VISIBLE);
        twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);
        oneButtonEditView.setVisibility(View.INVISIBLE);
    }

    private void showOwnersTwoButtons() {
        threeButtonsView.setVisibility(View.INVISIBLE);
        twoButtonsOwnerView.setVisibility(View.VISIBLE);
        twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);
        oneButtonEditView.setVisibility(View.INVISIBLE);
    }

    private void showNonOwnersTwoButtons() {
        threeButtonsView.setVisibility(View.INVISIBLE);
        twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        twoButtonsNonOwnerView.setVisibility(View.VISIBLE);
        oneButtonEditView.setVisibility(View.INVISIBLE);
    }

    private void showOnlyEditButton() {
        threeButtonsView.setVisibility(View.INVISIBLE);
        twoButtonsOwnerView.setVisibility(View.INVISIBLE);
        twoButtonsNonOwnerView.setVisibility(View.INVISIBLE);
        oneButtonEditView.setVisibility(View.VISIBLE);
    }


    public String styleVisitationHTML(String htmlStr) {
        htmlStr = htmlStr.replace("<img src=\"11-clock.png\"", "<img src=\"clock.png\"");
        htmlStr = htmlStr.replace("<img src=\"123-id-card.png\"", "<img src=\"id_card.png\"");
        htmlStr = htmlStr.replace("<img src=\"157-wrench.png\"", "<img src=\"wrench.png\"");

        // The paragraph width is the WebView's pixel width converted to density-independent units,
        // minus 60. For example, 1080 px at density 3.0 gives 360 - 60 = 300px. Before layout the
        // width is 0, which gives -60.
        float widthForPixels = webInfo.getWidth();

        float density = getActivity().getResources().getDisplayMetrics().density;
        widthForPixels = (widthForPixels / density) - 60;

        String style = "<style type=\"text/css\">" +
                ("body {" +
                        "font-family:helvetica; " +
                        "color:#FFFFFF;" +
                        "} " +
                        "p {" +
                        "word-wrap: break-word; " +
                        "white-space:pre-wrap; " +
                        "max-width:" + widthForPixels + "px;" +
                        "} " +
                        "div {margin-bottom:8px;} " +
                        "h1 {" +
                        "font-size:14pt; " +
                        "font-weight:900;" +
                        " color:#FFFFFF; " +
                        "margin-bottom:4px;" +
                        "} " +
                        "thead * {" +
                        "font-weight: 900; " +
                        "padding:15px" +
                        "} " +
                        "table {" +
                        "width:100%; " +
                        "border-collapse:collapse" +
                        "} " +
                        "td {" +
                        "padding:4px; " +
                        "margin:0px" +
                        "} " +
                        "table,th") +
                "</style>";

        htmlStr = "<head>" + style + "</head><body>" + htmlStr + "</body>";

        return htmlStr;
    }


    /**
     * Runs after every OK response. It hides the spinner and enables the first row's buttons, and
     * when a table result exists it renders its HTML and picks the button row.
     */
    public void loadVisitation() {
        progressBar.setVisibility(View.INVISIBLE);
        Button_Delete.setEnabled(true);
        Button_Edit.setEnabled(true);

        if (visitationInfo2 != null) {
            // On a tablet, the host's empty-list message is hidden once a record is shown.
            if (getActivity().getClass() == IndividualInfoTablet.class) {
                ((IndividualInfoTablet) getActivity()).noneMessage.setVisibility(View.INVISIBLE);
            }

            String htmlStr = styleVisitationHTML(visitationInfo2.visitationTable);
            webInfo.setBackgroundColor(Color.TRANSPARENT);
            webInfo.loadDataWithBaseURL("file:///android_asset/", htmlStr, "text/html", "UTF-8", null);

            // A record is owned when its userID equals userAccessID. An owner sees three buttons
            // when the selected record needs a reminder, and two otherwise. For a non-owner the
            // choice uses the server result's attributes.needsReminder instead of the record,
            // giving edit plus remind, or edit alone. For example, userID 5, userAccessID 7 and
            // attributes.needsReminder 1 show the non-owner two-button row.
            if (((IndividualInfoSuper) getActivity()).selectedVisitationRecord != null) {
                if (((IndividualInfoSuper) getActivity()).selectedVisitationRecord.userID == userAccessID) {
                    if (((IndividualInfoSuper) getActivity()).selectedVisitationRecord.needsReminder == 1) {
                        showThreeButtons();
                    } else {
                        showOwnersTwoButtons();
                    }
                } else if (visitationInfo2.attributes.needsReminder == 1) {
                    showNonOwnersTwoButtons();
                } else {
                    showOnlyEditButton();
                }
            }
        }
    }

    /**
     * Starts the delete request without waiting; its response arrives in requestFinished like the
     * other requests.
     */
    public void deleteRecord() {
        int individualID = ((IndividualInfoSuper) requireActivity()).selectedVisitationRecord.indvID;

        int visitID = ((IndividualInfoSuper) requireActivity()).selectedVisitationRecord.visitationID;
        VisitationDeleteAPI visitationDeleteRequest = new VisitationDeleteAPI(getSession(), individualID, visitID);
        visitationDeleteRequest.sessionResponseHandler = this;

        visitationDeleteRequest.execute();
    }

    /**
     * Asynchronous fetch used on resume and setup; the response later reaches requestFinished,
     * which renders it.
     */
    public void getVisitationTable() {
        progressBar.setVisibility(View.VISIBLE);
        VisitationRecord record = ((IndividualInfoSuper) requireActivity()).selectedVisitationRecord;
        if (record != null) {
            int individualID = record.indvID;
            int visitID = record.visitationID;

            visitationInfo2 = new VisitationTableAPI(getSession(), individualID, visitID);
            visitationInfo2.sessionResponseHandler = this;
            visitationInfo2.execute();
        } else {
            visitationInfo2 = null;
        }
    }

    /**
     * Sends the same request as getVisitationTable but blocks on get(), so the call returns only
     * after the request ends. updateVisitation relies on that ordering. Errors are only printed.
     */
    public void getUpdatedVisitationTable() {
        progressBar.setVisibility(View.VISIBLE);
        VisitationRecord record = ((IndividualInfoSuper) requireActivity()).selectedVisitationRecord;
        if (record != null) {
            int individualID = record.indvID;
            int visitID = record.visitationID;

            visitationInfo2 = new VisitationTableAPI(getSession(), individualID, visitID);
            visitationInfo2.sessionResponseHandler = this;

            try {
                visitationInfo2.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            visitationInfo2 = null;
        }
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);

        // Responses are ignored once the fragment is detached, and non-OK responses change nothing
        // here. The deletingRow branch goes back on a phone or re-initialises a tablet host, and
        // every OK response then reloads the view.
        if (isAdded()) {
            if (responseType == RalbenixSession.ResponseType.OK) {
                if (deletingRow) {
                    deletingRow = false;
                    if (requireActivity().getClass() == IndividualInfoPhone.class) {
                        requireActivity().onBackPressed();
                    } else {
                        ((IndividualInfoTablet) requireActivity()).init();
                    }
                }
                if (remindButtonClicked) {
                    remindButtonClicked = false;
                }
                loadVisitation();
            }
        }
    }

    /**
     * Shown when the user has no access ID; the message names the administrator by the app's own
     * name.
     */
    private void displayInvalidAccessErr() {
        String appName = ((RalbenixApplication) getActivity().getApplication()).getAppName();
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setTitle("Error")
                .setMessage("You do not have a user access level, so you cannot modify visitation records. Please contact your "
                        + appName + " Administrator to resolve this.")
                .setPositiveButton("OK",
                        (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * The message uses the session's configured term for visitation.
     */
    private void displayDemoPopup() {
        new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom))
                .setTitle("Demo Mode")
                .setMessage("You are in demo mode, so you cannot delete " + getSession().termsAPI.term_visitation + " records.")
                .setPositiveButton("OK", (dialog, id) -> { })
                .show();
    }

    /**
     * A null connection or an access ID of 0 counts as no access. This dialog puts Complete in the
     * neutral slot and Snooze in the negative slot. Cancel is added only on phone hosts, with
     * leading spaces in its label.
     */
    private void onRemind1Clicked(View v) {
        if (connectionInfo != null && connectionInfo.useraccessID != 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));

            alertDialog.setTitle("Remind Options");
            alertDialog.setNeutralButton("Complete",
                    (dialog, which) -> remindComplete());

            alertDialog.setNegativeButton("Snooze 1 day",
                    (dialog, which) -> snoozeOneDay());

            if (getActivity().getClass() == IndividualInfoPhone.class) {
                alertDialog.setPositiveButton("     Cancel",
                        (dialog, which) -> dialog.cancel());
            }

            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            displayInvalidAccessErr();
        }
    }

    /**
     * Offers the same options as onRemind1Clicked with the slots rearranged: Complete is positive,
     * Snooze is neutral, and the phone-only Cancel is negative.
     */
    private void onRemind2Clicked(View v) {
        if (connectionInfo != null && connectionInfo.useraccessID != 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));

            alertDialog.setTitle("Remind Options");
            alertDialog.setPositiveButton("Complete",
                    (dialog, which) -> remindComplete());

            alertDialog.setNeutralButton("Snooze 1 day",
                    (dialog, which) -> snoozeOneDay());

            if (getActivity().getClass() == IndividualInfoPhone.class) {
                alertDialog.setNegativeButton("      Cancel",
                        (dialog, which) -> dialog.cancel());
            }

            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            displayInvalidAccessErr();
        }
    }
}
