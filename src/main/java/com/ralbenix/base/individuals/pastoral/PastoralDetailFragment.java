/*
 * Displays one pastoral record as styled HTML in a WebView and offers edit and delete actions for
 * it. The host activity must be an IndividualInfoSuper, whose selectedPastoralRecord picks the
 * record. onResume requests that record's HTML table through PastoralTableAPI, and requestFinished
 * then calls loadPastoral to decode, style and show it and to enable the buttons. Edit copies the
 * record into the activity's pasOccurrence and opens PastoralAddFragment in update mode. Delete
 * asks for confirmation, sends PastoralDeleteAPI and shows PastoralRecordsFragment. Phone and
 * tablet hosts differ in which frame is replaced and in how an empty result is shown.
 */
package com.ralbenix.base.individuals.pastoral;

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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.API.Pastoral.PastoralDeleteAPI;
import com.ralbenix.base.API.Pastoral.PastoralTableAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.individuals.pastoral.models.PastoralAccess;
import com.ralbenix.base.individuals.pastoral.models.PastoralOwner;
import com.ralbenix.base.individuals.pastoral.models.PastoralRecord;
import com.ralbenix.base.models.IndividualFullInfo;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.net.URLDecoder;

public class PastoralDetailFragment extends BaseFragment {
    /**
     * Holds the request object for the current record; loadPastoral reads its pastoralTable field
     * once the response arrives, and it is null when no record is selected.
     */
    public PastoralTableAPI pastoralInfo;
    public WebView webInfo;
    public Button btnEdit;
    public Button btnDelete;
    public Button btnEditOnly;
    public LinearLayout llOneButton;
    public LinearLayout llTwoButtons;
    ProgressBar progressBar;
    TermsAPI appTerms;
    /**
     * When true, the next OK response leaves the detail view before the content is reloaded; the
     * flag is reset at that point.
     */
    Boolean deletingRow = false;
    /**
     * Static, so these values are shared by every instance of this fragment and overwritten by the
     * latest onCreate or onResume.
     */
    static String provision, token;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values come from the application object, which is reachable here because onCreate
        // runs after the fragment is attached to its activity.
        provision = ((RalbenixApplication)requireActivity().getApplication()).getProvisionCode();
        token = ((RalbenixApplication)requireActivity().getApplication()).getToken();
        appTerms = ((RalbenixApplication)requireActivity().getApplication()).session.termsAPI;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pastoral_detail, container, false);

        webInfo = rootView.findViewById(R.id.wvVisitation);
        // A transparent background lets the layout's own background show behind the white text
        // that styleVisitationHTML sets.
        webInfo.setBackgroundColor(Color.TRANSPARENT);
        progressBar = rootView.findViewById(R.id.pbSpinner);
        progressBar.setVisibility(View.VISIBLE);
        llTwoButtons = rootView.findViewById(R.id.llTwoButtons);
        llOneButton = rootView.findViewById(R.id.llOneButton);

        //Buttons
        btnEdit = rootView.findViewById(R.id.bEdit);
        // All three buttons stay disabled until loadPastoral runs after a successful response.
        btnEdit.setEnabled(false);
        btnEdit.setOnClickListener(v -> actionsOnEdit());
        btnDelete = rootView.findViewById(R.id.bDelete);
        btnDelete.setEnabled(false);
        btnDelete.setOnClickListener(this::onDeleteClicked);
        btnEditOnly = rootView.findViewById(R.id.bEditOnly);
        btnEditOnly.setEnabled(false);
        btnEditOnly.setOnClickListener(v -> actionsOnEdit());

        // Owners see the two-button row with edit and delete; anyone else sees only the single
        // edit button. With no selected record both rows are hidden, and INVISIBLE keeps their
        // space in the layout.
        if(((IndividualInfoSuper)getActivity()).selectedPastoralRecord != null)
        {
            if(((IndividualInfoSuper)getActivity()).selectedPastoralRecord.userID  == ((RalbenixApplication)getActivity().getApplication()).getConnectionInfo().useraccessID){
                llTwoButtons.setVisibility(View.VISIBLE);
                llOneButton.setVisibility(View.INVISIBLE);
            }else {
                llTwoButtons.setVisibility(View.INVISIBLE);
                llOneButton.setVisibility(View.VISIBLE);
            }
        }else{
            llTwoButtons.setVisibility(View.INVISIBLE);
            llOneButton.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    private void actionsOnEdit(){
        // Blanks the WebView so the old record is cleared before this fragment is replaced by the
        // edit form.
        webInfo.loadUrl("about:blank");
        btnEdit.setVisibility(View.INVISIBLE);
        btnDelete.setVisibility(View.INVISIBLE);
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.pasID = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.pastoralID;
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.selectedIndividual = new IndividualFullInfo(getSession());
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.selectedIndividual.id = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.indvID;
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.selectedIndividual.fmAddress_ID = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.addressID;
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.date = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.pastoraldate;
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.pasComment = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.pasComment;
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.access = new PastoralAccess(((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.accessIds);
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.access.accessOption = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.accessOption;
        // The record's user ID and owner name become the occurrence owner. tmpOwner is then set to
        // null so the edit form starts with no leftover value from an earlier edit.
        PastoralOwner owner = new PastoralOwner();
        owner.ownerID = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.userID;
        owner.ownerName = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.owner;
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.owner = owner;
        ((IndividualInfoSuper)requireActivity()).pasOccurrence.tmpOwner = null;
        // The edit form opens with isUpdate set to true under the tag PASUPDATE. On a phone it
        // goes in the left frame; on any other host it goes in the right frame.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PastoralAddFragment fragment = new PastoralAddFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdate", true);
        fragment.setArguments(bundle);

        ((IndividualInfoSuper)requireActivity()).pastoralFirstLoad = false;
        ((IndividualInfoSuper)requireActivity()).editRecord = true;

        //Replace the current fragment with the new one.
        if(this.requireActivity().getClass() ==  IndividualInfoPhone.class)
            fragmentTransaction.replace(R.id.fragFrameLeft, fragment, "PASUPDATE");
        else
            fragmentTransaction.replace(R.id.fragFrameRight, fragment, "PASUPDATE");
        // Adding to the back stack lets Back return to this detail view, whose onResume then
        // requests the table again.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is read again on every resume, so the static copy follows the application's
        // current value.
        token = ((RalbenixApplication)requireActivity().getApplication()).getToken();
        // The spinner shows on every resume. It is hidden by loadPastoral, or at once below when
        // no record is selected.
        progressBar.setVisibility(View.VISIBLE);
        //Show the 'Back' in nav bar to return to visitation records
        if(this.requireActivity().getClass() ==  IndividualInfoPhone.class) {
            ((IndividualInfoPhone) requireActivity()).setNavBar("Back");
            ((IndividualInfoPhone) requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.PASTORALDETAIL;
        }
        //Load the visitation template in the background
        if(((IndividualInfoSuper)requireActivity()).selectedPastoralRecord != null)
            getPastoralTable();
        else {
            // Only the tablet host has the noneMessage view, so phones simply show the empty
            // detail layout.
            if (this.requireActivity().getClass() == IndividualInfoTablet.class) {
                ((IndividualInfoTablet) requireActivity()).noneMessage.setText("No " + appTerms.term_pastoral + " Found");
                ((IndividualInfoTablet) requireActivity()).noneMessage.setVisibility(View.VISIBLE);
            }
            //We don't want waste time loading the template
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rewrites three server icon names to bundled names that resolve against the asset base URL
     * used in loadPastoral. The result is wrapped in a head with CSS and a body. The paragraph
     * max-width is the WebView width in dp minus 60. For example, 1080 px at density 3.0 gives 360
     * − 60 = 300px. A view not yet laid out has width 0, which gives −60.
     */
    public String styleVisitationHTML(String content){
        // Map the server's icon file names to the bundled asset names
        content = content.replace("<img src=\"11-clock.png\"", "<img src=\"clock.png\"");
        content = content.replace("<img src=\"123-id-card.png\"", "<img src=\"id_card.png\"");
        content = content.replace("<img src=\"157-wrench.png\"", "<img src=\"wrench.png\"");

        //CSS definitions
        String css = "<style type=\"text/css\">" +
                "body {font-family:helvetica; color:#FFFFFF;} " +
                "p {word-wrap: break-word; white-space:pre-wrap; max-width:" + (float)(webInfo.getWidth()/ this.requireActivity().getResources().getDisplayMetrics().density - 60) +"px;}" +
                " div {margin-bottom:8px;} h1 {font-size:14pt; font-weight:900; color:#FFFFFF; margin-bottom:4px;} " +
                "thead * {font-weight: 900; padding:15px} " +
                "table {width:100%; border-collapse:collapse} " +
                "td {padding:4px; margin:0px} table,th" +
                "</style>";

        //Full html text for the template
        String html = "<head>" + css + "</head>";
        // The output has head and body elements but no html element around them.
        html += "<body>"+content+"</body>";
        return html;
    }

    /**
     * Runs after every OK response, including a delete response, and enables the buttons even when
     * there is no table to show.
     */
    public void loadPastoral(){
        progressBar.setVisibility(View.INVISIBLE);
        btnDelete.setEnabled(true);
        btnEdit.setEnabled(true);
        btnEditOnly.setEnabled(true);
        // Null only when getPastoralTable found no selected record.
        if(pastoralInfo != null)
        {
            if(this.requireActivity().getClass() == IndividualInfoTablet.class)
                ((IndividualInfoTablet)this.requireActivity()).noneMessage.setVisibility(View.INVISIBLE);
            // The table text arrives URL-encoded. URLDecoder.decode turns percent escapes back
            // into characters and '+' into spaces before the text is styled.
            String IndvHtml = styleVisitationHTML(URLDecoder.decode(pastoralInfo.pastoralTable));
            // The asset base URL makes relative image sources such as clock.png load from the
            // app's assets folder.
            webInfo.loadDataWithBaseURL("file:///android_asset/", IndvHtml, "text/html", "UTF-8", null);
            webInfo.setBackgroundColor(Color.TRANSPARENT);
        } else if(this.requireActivity().getClass() == IndividualInfoTablet.class) {
            ((IndividualInfoTablet) this.requireActivity()).noneMessage.setText("No " + appTerms.term_pastoral + " Found");
            ((IndividualInfoTablet) this.requireActivity()).noneMessage.setVisibility(View.VISIBLE);
        }
    }

    //Delete the current record using the delete API.
    public void deleteRecord() {
        // Requires a selected record; both IDs are read from the activity at call time.
        int indvID = ((IndividualInfoSuper) requireActivity()).selectedPastoralRecord.indvID;
        int pastoralID = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord.pastoralID;
        PastoralDeleteAPI deleteAPI = new PastoralDeleteAPI(getSession(), indvID, pastoralID);
        // Sets this fragment as the handler, so the delete result comes back through
        // requestFinished.
        deleteAPI.sessionResponseHandler = this;
        deleteAPI.execute();
    }

    //Request the HTML table for the selected pastoral record
    public void getPastoralTable() {
        // Reads the activity's selection each time, so a new selection is picked up on the next
        // resume.
        PastoralRecord rowInfo = ((IndividualInfoSuper)requireActivity()).selectedPastoralRecord;
        if(rowInfo != null) {
            int indvID = rowInfo.indvID;
            int pastoralID = rowInfo.pastoralID;
            // The API object is kept as pastoralInfo, and its response data is read from it in
            // loadPastoral.
            pastoralInfo = new PastoralTableAPI(getSession(), indvID, pastoralID);
            pastoralInfo.sessionResponseHandler = this;
            pastoralInfo.execute();
        } else
            pastoralInfo = null;
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType type) {
        super.requestFinished(type);
        // isAdded guards against a response that arrives after the fragment has left its activity,
        // where requireActivity would throw. Responses that are not OK leave the spinner showing
        // and the buttons disabled.
        if(isAdded() && type == RalbenixSession.ResponseType.OK) {
            //Leave the detail view once a deletion has completed
            if (deletingRow) {
                deletingRow = false;
                // A phone host goes back one step; a tablet host is rebuilt through init.
                if(this.requireActivity().getClass() ==  IndividualInfoPhone.class)
                    ((IndividualInfoSuper)requireActivity()).onBackPressed();
                else
                    ((IndividualInfoTablet)requireActivity()).init();
            }
            // Also runs after the delete branch, so the fragment redraws from whatever
            // pastoralInfo holds.
            loadPastoral();
        }
    }

    //Dialog explaining that records cannot be deleted in demo mode
    private void displayDemoPopup(){
        // The custom dialog style is applied through a ContextThemeWrapper around the fragment's
        // context.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
        alertDialog.setTitle("Demo Mode");
        alertDialog.setMessage("You are in demo mode, so you cannot delete " + this.getSession().termsAPI.term_pastoral + " records.");

        alertDialog.setPositiveButton("OK", (dialog, which) -> {});

        // Showing Alert Message
        alertDialog.show();
    }

    private void onDeleteClicked(View view) {
        // In demo mode only the explanation dialog is shown and no delete request is sent.
        if(getSession().isDemo()) {
            displayDemoPopup();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle("Warning");
        builder.setMessage("Are you sure you want to delete? This cannot be undone.");

        // Confirming sends the delete request and then replaces the left frame with a new records
        // list straight away, without waiting for the response; the step is added to the back
        // stack.
        builder.setPositiveButton("Yes",
                (dialog, which) -> {
                    //Actually delete the item from the database
                    deleteRecord();
                    // Close the dialog
                    dialog.cancel();
                    //Create and load the fragment with removed visitation record
                    PastoralRecordsFragment fragment = new PastoralRecordsFragment();
                    // Uses the activity's support fragment manager, unlike the edit path, which
                    // uses this fragment's getFragmentManager.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    //Replace the current fragment with the new one.
                    fragmentTransaction.replace(R.id.fragFrameLeft, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                });

        // Declining only closes the dialog and leaves the record and the view as they were.
        builder.setNegativeButton("No", (dialog, which) -> dialog.cancel());

        builder.show();
    }
}
