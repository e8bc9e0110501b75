/*
 * Base activity for the individual-information screens. Its public fields hold the state its
 * fragments share: the selected group and individual, the contact edits, the visitation and
 * pastoral drafts, and the tab and refresh flags. Its helpers swap fragments into frame containers
 * and start the mass-email and mass-SMS activities with bundled arguments. Other helpers load an
 * individual's details by waiting on a request, fix photo orientation and store the drawer tab
 * order. The Tabs enum decodes its icons from the static res field, so onCreate must assign res
 * before anything touches Tabs. The drawer order is written by updatePreferredTabOrders, read back
 * by getSavedDrawerList and merged with the permitted tabs by setupNavItemsFromSavedTabs.
 */
package com.ralbenix.base.individuals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.API.ContactTypesAPI;
import com.ralbenix.base.API.IndividualInfoAPI;
import com.ralbenix.base.API.IndividualsAPI;
import com.ralbenix.base.MassEmailActivity;
import com.ralbenix.base.MassSMSActivity;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.individuals.Contacts.ContactTypesFragment;
import com.ralbenix.base.individuals.Contacts.IndividualEditContactDetailFragment;
import com.ralbenix.base.individuals.Contacts.IndividualEditContactsFragment;
import com.ralbenix.base.individuals.Contacts.model.ContactForDB;
import com.ralbenix.base.individuals.Contacts.model.ContactType;
import com.ralbenix.base.individuals.PersonalGroups.EditPersonalGroupsFragment;
import com.ralbenix.base.individuals.PersonalGroups.PersonalGroupsFragment;
import com.ralbenix.base.individuals.SMS.PhoneTypesFragment;
import com.ralbenix.base.individuals.contributions.ContributionsFragment;
import com.ralbenix.base.individuals.pastoral.PastoralAddFragment;
import com.ralbenix.base.individuals.pastoral.PastoralDetailFragment;
import com.ralbenix.base.individuals.pastoral.PastoralRecordsFragment;
import com.ralbenix.base.individuals.pastoral.models.PastoralAccess;
import com.ralbenix.base.individuals.pastoral.models.PastoralOccurrence;
import com.ralbenix.base.individuals.pastoral.models.PastoralRecord;
import com.ralbenix.base.individuals.visitation.SelectOwnerFragment;
import com.ralbenix.base.individuals.visitation.VisitationAddFragment;
import com.ralbenix.base.individuals.visitation.VisitationDetailFragment;
import com.ralbenix.base.individuals.visitation.VisitationRecordsFragment;
import com.ralbenix.base.individuals.visitation.models.VisitationAccess;
import com.ralbenix.base.individuals.visitation.models.VisitationOccurrence;
import com.ralbenix.base.individuals.visitation.models.VisitationOwner;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.base.models.ContactsToUpdate;
import com.ralbenix.base.models.Groups;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.models.IndividualEmail;
import com.ralbenix.base.models.IndividualGroups;
import com.ralbenix.base.models.IndividualPhone;
import com.ralbenix.base.models.NavDrawerItem;
import com.ralbenix.base.models.TabsRecyclerViewAdapter;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.SystemAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Holds shared state in public fields so fragments can read and change it directly, and is
 * extended by activities whose types are tested with instanceof and getClass() to pick layout
 * containers and visible tabs.
 */
public class IndividualInfoSuper extends BaseActivity {

    /**
     * Obtained in onCreate from a ViewModelProvider scoped to this activity, so its contents
     * outlive configuration changes while this activity's own fields are rebuilt.
     */
    public IndividualInfoViewModel individualInfoViewModel;
    public IndividualsAPI selectedIndvList;
    Toolbar toolbar;
    public IndividualsAPI selectedIndvInfo;
    protected Bundle savedState;


    public boolean indvPhotoChanged = false;
    public boolean indvGroupsUpdated = false;
    public boolean contactUpdated;
    public boolean assignableGroupNeedReload;

    /**
     * Request codes for camera and gallery results; the two values differ so a result handler can
     * tell which source a photo came from.
     */
    protected final static int CAM_REQUEST = 1313;
    protected final static int GALLERY_REQUEST = 1315;
    protected boolean returnFromCamera = false;
    public Bitmap cameraOrGalleryPhoto;
    public boolean inLargeImage;
    public boolean groupMembersNeedsRefresh;

    /*
    Navigation Drawer
     */
    protected ActionBarDrawerToggle actionBarDrawerToggle;
    public List<NavDrawerItem> drawerListViewItems;
    protected RecyclerView drawerListView;
    protected DrawerLayout drawerLayout;
    public boolean needsNavigationDrawer = false;
    TabsRecyclerViewAdapter navDrawerAdapter;
    public boolean pastoralFirstLoad;

    public String selectedPhoneType;
    public String prevSelectedPhoneType;
    public boolean tabIsMoved = false;
    public boolean tabChangeNeedsSave = false;

    public String groupSearch;
    public boolean needsIndvSearchInAllIndvs;

    public PastoralRecord selectedPastoralRecord;
    /**
     * Starts empty rather than null, so it can be iterated and appended to before any contact is
     * loaded.
     */
    public ArrayList<ContactForDB> contactsForDB = new ArrayList<>();
    public ArrayList<ContactNumber> editedContactNums;
    public ContactNumber contactEdited;
    public boolean isAddContact;
    /**
     * Starts at -1, a value no list index can take.
     */
    public int editContactIndex = -1;
    /**
     * Static, so every instance of this activity and its subclasses shares one selected contact
     * type.
     */
    public static ContactType selectedContactType = new ContactType();
    public IndividualEmail selectedIndvEmail;
    public IndividualPhone selectedIndvPhone;
    public int indvPosition;
    public boolean needToUnselectIndv;

    // *****************************************
    // Visitation ************************
    public VisitationOccurrence visOccurrence = new VisitationOccurrence();
    /**
     * Created with the activity; addVisitation replaces visitationAddFrag with a fresh instance
     * before each transaction, so the field always refers to the fragment most recently shown.
     */
    public VisitationRecordsFragment visitationRecordsFrag = new VisitationRecordsFragment();
    public VisitationDetailFragment visitationDetailFrag = new VisitationDetailFragment();
    public VisitationAddFragment visitationAddFrag = new VisitationAddFragment();
    public VisitationAddFragment visitationUpdateFrag = new VisitationAddFragment();
    public boolean visitationFirstLoad;

    public VisitationRecord selectedVisitationRecord;
    public String setReminderTime;
    public boolean editRecord;


    public Individual selectedIndividual;


    /**
     * Assigned in onCreate and read by the Tabs constant initializers; if Tabs were first used
     * before that assignment, every decodeResource call would be handed a null Resources.
     */
    public static Resources res;

    /**
     * Every constant decodes its icon bitmap when the enum is first initialized, which costs one
     * decode per constant. The layout numbers 2 to 10 are the positions that
     * setupNavItemsFromSavedTabs reads from each permitted pair's second value. GROUPSELECT and
     * INDVSELECT both use 0.
     */
    public enum Tabs {
        FRAGDETAIL ("FRAG", BitmapFactory.decodeResource(res, R.drawable.notepad) , -1),
        GROUPSELECT ("Groups", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item), 0),
        INDVSELECT ("Individuals", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item), 0),
        BACK ("Back", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item), 1),
        PERSONAL ("Personal", BitmapFactory.decodeResource(res, R.drawable.social_person), 2),
        FAMILY ("Family", BitmapFactory.decodeResource(res, R.drawable.social_group), 3),
        ADDRESS ("Address", BitmapFactory.decodeResource(res, R.drawable.location_place), 4),
        CONTACT ("Contact", BitmapFactory.decodeResource(res, R.drawable.phone), 5),
        ATTENDANCE ("Attendance", BitmapFactory.decodeResource(res, R.drawable.attendancewhite), 6),
        VISITATION ("Visitation", BitmapFactory.decodeResource(res, R.drawable.notepad_v), 7),
        PASTORAL ("Pastoral", BitmapFactory.decodeResource(res, R.drawable.notepad), 8),
        CONTRIBUTIONS ("Contributions", BitmapFactory.decodeResource(res, R.drawable.contributions), 9),
        INDVGROUPS ("My Groups", BitmapFactory.decodeResource(res, R.drawable.networking), 10),
        VISITATIONDETAIL ("VisitDetail", BitmapFactory.decodeResource(res, R.drawable.notepad), 11),
        VISITATIONADD ("VisitAdd", BitmapFactory.decodeResource(res, R.drawable.notepad), 12),
        VISITATIONUPDATE ("VisitUpdate", BitmapFactory.decodeResource(res, R.drawable.notepad), 13),
        PASTORALADD ("PastoralAdd", BitmapFactory.decodeResource(res, R.drawable.notepad), 14),
        PASTORALUPDATE ("PastoralUpdate", BitmapFactory.decodeResource(res, R.drawable.notepad), 15),
        VISITATIONCOMMENT ("VisitComment", BitmapFactory.decodeResource(res, R.drawable.notepad), 16),
        VISITATIONREMINDER ("VisitReminder", BitmapFactory.decodeResource(res, R.drawable.notepad), 17),
        VISITATIONACCESS ("VisitAccess", BitmapFactory.decodeResource(res, R.drawable.notepad), 18),
        PASTORALDETAIL ("PastoralDetail", BitmapFactory.decodeResource(res, R.drawable.notepad), 19),
        INDVEMAIL ("Email Selected", BitmapFactory.decodeResource(res, R.drawable.notepad), 20),
        INDVPHONE ("IndividualPhones", BitmapFactory.decodeResource(res, R.drawable.notepad), 21),
        INDVLARGEIMG ("LargeImage", BitmapFactory.decodeResource(res, R.drawable.notepad), 22),
        INDVEDITADDRESS ("Edit Address", BitmapFactory.decodeResource(res, R.drawable.notepad), 23),
        INDVEDITCONTACTS ("Edit Contacts", BitmapFactory.decodeResource(res, R.drawable.notepad), 24),
        INDVEDITCONTACTDETAIL ("Edit Contact Detail", BitmapFactory.decodeResource(res, R.drawable.notepad), 25),
        CONTACTTYPE ("Select Contact Type", BitmapFactory.decodeResource(res, R.drawable.notepad), 26),
        VISITATIONOWNER ("Visitation Owner", BitmapFactory.decodeResource(res, R.drawable.notepad), 27),
        INDVEDITGROUP ("Edit My Groups", BitmapFactory.decodeResource(res, R.drawable.notepad), 28),
        INDVPHONETYPE ("Phone Types", BitmapFactory.decodeResource(res, R.drawable.notepad), 29);


        /**
         * Mutable through setTitle. Because each constant exists once, a change affects every
         * user, and saved drawer entries are matched against these titles, so a renamed tab stops
         * matching its saved name.
         */
        public String title;
        public Bitmap photo;
        public int layout;

        Tabs(String title, Bitmap photo, int layout) {
            this.title = title;
            this.photo = photo;
            this.layout = layout;
        }

        public String title() {
            return title;
        }
        public Bitmap photo() { return photo; }
        public void setTitle(String title) { this.title = title; }
    }

    public Groups allIndvsGroup;
    public String searchedIndvIds;


    /**
     * Fragments created once with the activity; goToSelectEmailsFrag, goToSMS and
     * fromEmailFragToIndvFrag swap in a new instance before each transaction.
     */
    IndividualGroupsFragment individualGroupsFrag = new IndividualGroupsFragment();
    IndividualIndividualsFragment individualsFrag = new IndividualIndividualsFragment();
    IndividualsEmailsFragment indvSendEmailFrag = new IndividualsEmailsFragment();
    IndividualsSMSFragment indvSendSMSFrag = new IndividualsSMSFragment();
    IndividualFamilyFragment individualFamilyFrag = new IndividualFamilyFragment();
    IndividualContactFragment individualContactFrag = new IndividualContactFragment();
    IndividualAddressFragment individualAddressFrag = new IndividualAddressFragment();
    IndividualAttendanceFragment individualAttendanceFrag = new IndividualAttendanceFragment();
    PersonalGroupsFragment personalGroupFrag = new PersonalGroupsFragment();
    EditPersonalGroupsFragment editPersonalGroupsFrag = new EditPersonalGroupsFragment();
    IndividualLargeImageFragment individualLargeImageFrag = new IndividualLargeImageFragment();
    EditIndividualAddressFragment indvEditAddressFrag = new EditIndividualAddressFragment();

    IndividualPersonalFragment individualPersonalFrag;
    public IndividualEditContactsFragment indvEditContactsFrag = new IndividualEditContactsFragment();
    public IndividualEditContactDetailFragment indvEditContactDetailFrag = new IndividualEditContactDetailFragment();
    public ContactTypesFragment indvContactTypesFrag = new ContactTypesFragment();


    PhoneTypesFragment phoneTypesFrag = new PhoneTypesFragment();

    /*
      Select Individuals and emails
    */
    public List<Integer> selectedEmailIds = new ArrayList<>();
    public List<String> selectedPhones = new ArrayList<>();
    public List<String> selectedIndividualNames = new ArrayList<>();

    /**
     * Static, so the list is shared across activity instances and survives the activity being
     * recreated.
     */
    public static List<Individual> indvNames = new ArrayList<>();

    public ContactTypesAPI.Type displayContactTypes;

    public List<ContactType> contactPhoneTypes;
    public List<ContactType> contactPhoneEmailTypes;
    public List<ContactType> phoneTypesForSMS;
    public List<ContactType> contactEmailTypes;
    public ArrayList<IndividualPhone> indvPhones;
    public ArrayList<IndividualEmail> indvEmails;

    /**
     * Created up front so contact edits can be collected before any save is attempted.
     */
    public ContactsToUpdate contactsToUpdate = new ContactsToUpdate();

    /**
     * Set by code that requests the pre-selected individual; requestFinished clears it and calls
     * init() once the request succeeds.
     */
    boolean getPreSelect = false;
    public int newContactID;
    public int preSelectID;
    public List<IndividualGroups> indvAllSubscribableGroups;
    public String search = "";
    /**
     * Keyed by String, each key mapping to that group's individuals; the searched map keeps
     * filtered results apart from the full lists.
     */
    public HashMap<String, ArrayList<Individual>> groupIndividuals = new HashMap<String, ArrayList<Individual>>();
    public HashMap<String, ArrayList<Individual>> groupIndividualsSearched = new HashMap<String, ArrayList<Individual>>();

    public PastoralOccurrence pasOccurrence = new PastoralOccurrence();

    Class<?> currentClass;

    PastoralRecordsFragment pastoralRecordsFrag = new PastoralRecordsFragment();
    PastoralDetailFragment pastoralDetailFrag = new PastoralDetailFragment();
    PastoralAddFragment pastoralAddFrag = new PastoralAddFragment();
    PastoralAddFragment pastoralUpdateFrag = new PastoralAddFragment();
    ContributionsFragment contributionsFrag = new ContributionsFragment();
    public SelectOwnerFragment visitationOwnerFrag = new SelectOwnerFragment();

    boolean preSelect = false;
    FragmentManager fragMan;
    FragmentTransaction fragTrans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the activity is attached before getResources and
        // ViewModelProvider are used.
        super.onCreate(savedInstanceState);

        selectedVisitationRecord = null;
        // Must run before Tabs is first used, because the enum constants read this static field
        // while initializing.
        res = getResources();
        // Uses the activity as the ViewModelStoreOwner, so fragments asking their activity for
        // IndividualInfoViewModel get this same instance.
        individualInfoViewModel = new ViewModelProvider(this).get(IndividualInfoViewModel.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

// declare menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the large-image tab gets the image_options menu; every other tab, including a null
        // currentTab, inflates backtolauncher.
        if (individualInfoViewModel.currentTab == Tabs.INDVLARGEIMG)
            getMenuInflater().inflate(R.menu.image_options, menu);
        else
            getMenuInflater().inflate(R.menu.backtolauncher, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the back navigation, so it does not stay open over the
        // previous screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onBackPressed();
    }

    /**
     * Builds a yyyy-MM-dd string from the device clock. Calendar months count from 0, so index 2
     * becomes 3 and is padded to "-03", and day 5 becomes "-05".
     */
    private String getCurrentDate() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);

        String date = "" + year;
        if (month < 10)
            date += "-0" + month;
        else
            date += "-" + month;
        if (day < 10)
            date += "-0" + day;
        else
            date += "-" + day;

        return date;
    }

    /**
     * Resets the shared visitation draft for the loaded individual and shows a new add form. On
     * phones the form goes in the left frame; otherwise it goes in the right frame.
     * individualInfoViewModel.individualInfo must already be loaded, because its indv is read
     * first.
     */
    public void addVisitation(View view, boolean isPhone) {

        // Marks the draft as freshly started, so the add form can tell a new entry from a return
        // to an entry in progress.
        visitationFirstLoad = true;
        visOccurrence.selectedIndividual = individualInfoViewModel.individualInfo.indv;
        visOccurrence.date = getCurrentDate();
        visOccurrence.visComment = "";
        visOccurrence.visitType = null;
        visOccurrence.staff = null;
        visOccurrence.reminder = null;
        // Replaces the access and owner objects with new ones, so values from an earlier
        // visitation cannot carry over.
        visOccurrence.access = new VisitationAccess("", "");
        visOccurrence.owner = new VisitationOwner();
        // Marks the current record as a new entry rather than an edit of an existing one.
        editRecord = false;

        visitationAddFrag = new VisitationAddFragment();
        Bundle bundle = new Bundle();
        // The add fragment reads isUpdate to choose between creating and updating; false means a
        // new record.
        bundle.putBoolean("isUpdate", false);
        visitationAddFrag.setArguments(bundle);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (isPhone) {
            trans.replace(R.id.fragFrameLeft, visitationAddFrag, "VISADD");
        }
        else
            trans.replace(R.id.fragFrameRight, visitationAddFrag, "VISADD");
        // Adding the transaction to the back stack lets Back return to the previous fragment
        // instead of leaving the activity.
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Resets the shared pastoral draft for the loaded individual and shows a new
     * PastoralAddFragment. On phones it goes in the left frame; otherwise it goes in the right
     * frame, tagged PASADD.
     */
    public void addPastoral(View view, boolean isPhone) {
        pastoralFirstLoad = true;
        pasOccurrence.selectedIndividual = individualInfoViewModel.individualInfo.indv;
        pasOccurrence.date = getCurrentDate();
        pasOccurrence.pasComment = "";
        pasOccurrence.access = new PastoralAccess("");
        pastoralAddFrag = new PastoralAddFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdate", false);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (isPhone) {
            trans.replace(R.id.fragFrameLeft, pastoralAddFrag, "PASADD");
        }
        else
            trans.replace(R.id.fragFrameRight, pastoralAddFrag, "PASADD");
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Phone variant: shows the email selection list in the left frame, which it shares with the
     * other phone helpers.
     */
    public void goToSelectEmailsFrag() {
        indvSendEmailFrag = new IndividualsEmailsFragment();

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragFrameLeft, indvSendEmailFrag, "INDVEMAILS");
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Tablet variant of goToSelectEmailsFrag; it places the same fragment in the master pane.
     */
    public void goToSelectEmailsFragTablet() {
        indvSendEmailFrag = new IndividualsEmailsFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragMaster, indvSendEmailFrag, "INDVEMAILS");
        trans.addToBackStack(null);
        trans.commit();
    }

    public void showPhoneTypes() {
        phoneTypesFrag = new PhoneTypesFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // IndividualInfoTablet instances use the master pane; any other subclass uses the left
        // frame.
        trans.replace(this instanceof IndividualInfoTablet ? R.id.fragMaster : R.id.fragFrameLeft, phoneTypesFrag, "PHONETYPES");
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * The type string is passed to the SMS fragment as its "type" argument; the container is
     * chosen the same way as in showPhoneTypes.
     */
    public void goToSMS(String type) {
        indvSendSMSFrag = new IndividualsSMSFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        indvSendSMSFrag.setArguments(bundle);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(this instanceof IndividualInfoTablet ? R.id.fragMaster : R.id.fragFrameLeft, indvSendSMSFrag, "INDVPHONES");
        trans.addToBackStack(null);
        trans.commit();
    }

    public void fromEmailFragToIndvFrag() {
        individualsFrag = new IndividualIndividualsFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragFrameLeft, individualsFrag, "INDVSELECT");
        trans.addToBackStack(null);
        trans.commit();
    }
    /**
     * Records INDVSELECT as the current tab before the swap, so onCreateOptionsMenu and tab logic
     * see the new state. The toolbar title then shows the selected group's name, so toolbar and
     * selectedGroup must be non-null here.
     */
    public void fromEmailFragToIndvFragTablet() {
        individualInfoViewModel.currentTab = Tabs.INDVSELECT;
        individualsFrag = new IndividualIndividualsFragment();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragMaster, individualsFrag, "INDVSELECT");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
        toolbar.setTitle(individualInfoViewModel.selectedGroup.groupName);
    }

    /**
     * Wraps an HTML fragment in a full head and body with an inline stylesheet. The font size is
     * 14pt, or 16pt when the application reports a tablet; alternating rows can use the oddrow
     * class.
     */
    public String styleHTML(String html) {
        RalbenixApplication app = (RalbenixApplication) getApplication();
        boolean isTablet = app.getTablet();
        String textSize = "14pt";
        if (isTablet)
            textSize = "16pt";
        String htmlStr = "<style type=\"text/css\">body {font-family:helvetica; font-size:" + textSize + "; font-weight:900; color:#FFFFFF; margin-bottom:4px;} .oddrow {background-color:#696969} " +
                "thead * {font-weight: 900; padding:15px} table " +
                "{width:100%; border-collapse:collapse}" +
                " td {padding:4px; margin:0px; text-align:center} table," +
                "th, td {border: 1px solid white;} .noattendance {font-style:italic; text-align:center;" +
                "padding-top:250px}</style>";
        html = "<head>" + htmlStr + "</head><body>" + html + "</body>";
        return html;
    }

    /**
     * Loads the selected individual's details and waits for them. When needsIndvSearchInAllIndvs
     * is set, the all-individuals group ID is used instead of the selected group's, so
     * allIndvsGroup or selectedGroup must be set, and selectedIndividual too. The caller's class
     * is kept in currentClass.
     */
    public void getFullIndvResults(Class<?> intent) {

        currentClass = intent;
        if (needsIndvSearchInAllIndvs)
            individualInfoViewModel.individualInfo = new IndividualInfoAPI(getSession(), allIndvsGroup.ID, selectedIndividual.ID);
        else
            individualInfoViewModel.individualInfo = new IndividualInfoAPI(getSession(), individualInfoViewModel.selectedGroup.ID, selectedIndividual.ID);
        // The handler is attached before execute, so this activity's requestFinished is registered
        // for the response before the request starts.
        individualInfoViewModel.individualInfo.sessionResponseHandler = this;
        try {
            // get() waits on the result of execute(), so the calling thread is held until the
            // request finishes. Interruption or failure is only printed, and the method returns
            // normally either way.
            individualInfoViewModel.individualInfo.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the individual whose ID is in preSelectID, which must be set first. It waits for the
     * request the same way getFullIndvResults does, and a failure is only printed.
     */
    public void getPreSelect() {
        // group ID -10 requests the pre-selected individual without a group list
        individualInfoViewModel.individualInfo = new IndividualInfoAPI(getSession(), -10, preSelectID);
        individualInfoViewModel.individualInfo.sessionResponseHandler = this;
        try {
            individualInfoViewModel.individualInfo.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends to the whole selected group, with selectAll set and no explicit email IDs.
     */
    protected void emailAll() {
        sendEmail(true, individualInfoViewModel.selectedGroup.ID, "");
    }

    /**
     * Joins the ids into braces, for example 4 and 7 give "{4,7," and the last character is
     * swapped for "}" to make "{4,7}". An empty list has no comma to drop and yields "{}".
     */
    protected void emailSelected() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for(int number : selectedEmailIds) {
            builder.append("" + number);
            builder.append(",");
        }
        String emailIds = builder.toString();
        if (!selectedEmailIds.isEmpty()) {
            emailIds = emailIds.substring(0, emailIds.length()-1);
        }
        emailIds = emailIds + "}";

        // Passes group -10, the same ID that getPreSelect uses, with the braces list built above
        // and selectAll false.
        sendEmail(false, -10, emailIds);
    }


    /**
     * Starts MassEmailActivity with a bundle holding the select-all flag, group ID, email IDs and
     * searched individual IDs. A null searchedIndvIds is sent as an empty string, so the receiver
     * always finds a String under sendeesIds.
     */
    public void sendEmail(boolean selectAll, int groupId, String emailIds) {

        Intent intent = new Intent(this, MassEmailActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putBoolean("isSendChurches", false);
        dataBundle.putBoolean("EmailAll", selectAll);
        dataBundle.putInt("groupId", groupId);
        dataBundle.putString("emailIds", emailIds);
        String sendees = searchedIndvIds;
        if (sendees == null)
            sendees = "";
        dataBundle.putString("sendeesIds", sendees);

        intent.putExtras(dataBundle);
        startActivity(intent);
    }

    /**
     * Copies the selected names and phones into new ArrayLists and sends them to MassSMSActivity
     * as a single JSON string. Gson uses the NamesAndPhones field names, names and phones, as the
     * JSON keys, so the receiving side must read those keys.
     */
    public void sendSMS() {
        Intent intent = new Intent(this, MassSMSActivity.class);
        Bundle dataBundle = new Bundle();
        ArrayList<String> names = new ArrayList<>(selectedIndividualNames);
        ArrayList<String> phones = new ArrayList<>(selectedPhones);
        NamesAndPhones namesAndPhones =  new NamesAndPhones(names, phones);
        Gson gson = new Gson();
        String json = gson.toJson(namesAndPhones);
        dataBundle.putString("namesAndPhones", json);
        intent.putExtras(dataBundle);
        startActivity(intent);
    }

    /**
     * Runs after each session request. The base class handles the response first, and any result
     * other than OK stops here without changing state.
     */
    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        super.requestFinished(responseType);
        if (responseType != RalbenixSession.ResponseType.OK)
            return;
        // The flag is cleared before init() runs, so a later successful request does not call
        // init() again.
        if (getPreSelect) {
            getPreSelect = false;
            init();
        }
    }

    /**
     * Returns false when no provisioning info is available, so edits stay disabled until
     * connection info exists.
     */
    public boolean canMakeChanges() {
        RalbenixApplication baseApp = (RalbenixApplication) getApplication();
        MobileProvisionAPI provisionAccess = baseApp.getConnectionInfo();
        if (provisionAccess != null)
            return provisionAccess.allowChanges;
        else
            return false;
    }

    /**
     * Turns a null phone mask into an empty string; getSystemAPI() itself must return non-null.
     */
    public String getPhoneMask() {
        RalbenixApplication baseApp = (RalbenixApplication) getApplication();
        SystemAPI systemAPI = baseApp.getSystemAPI();
        if (systemAPI.phoneMask == null)
            return "";
        else
            return systemAPI.phoneMask;
    }



    /**
     * Reads the EXIF orientation stored with the file at imgPath and rotates the bitmap to match.
     * For example, ORIENTATION_ROTATE_90 returns a copy turned by 90 degrees. Normal, undefined,
     * mirrored and unknown values return the original bitmap, and a read failure returns null,
     * which callers must handle.
     */
    public Bitmap updatedImage(Bitmap originalImag, String imgPath) {
        Bitmap retImg;
        try {

            ExifInterface ei = new ExifInterface(imgPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch(orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    retImg = rotateImage(originalImag, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    retImg = rotateImage(originalImag, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    retImg = rotateImage(originalImag, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    retImg = originalImag;
            }
        }
         catch (IOException e) {
            e.printStackTrace();
            retImg = null;
        }
        return retImg;
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix; at 90 or 270 degrees the result's
     * width and height swap. The last argument turns on filtering, which smooths the resampled
     * pixels.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * If the resolver returns no cursor, no row or no DATA column, the Uri's own path is used.
     * Otherwise the DATA column of the first row is read.
     */
    public String getPathFromSelectedPhoto(Uri photo) {
        String imgPath;
        Cursor cursor = getContentResolver().query(photo, null, null, null, null);
        if (cursor == null) {
            imgPath = photo.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst() && idx != -1)
                imgPath = cursor.getString(idx);
            else
                imgPath = photo.getPath();
            // Closed on both inner paths, after the path has been read.
            cursor.close();
        }
        return imgPath;
    }

    /**
     * Saves the drawer's current item names, in order, as a JSON array under savedTabItems, so
     * getSavedDrawerList can restore the order. drawerListViewItems must be non-null, which
     * setupNavItemsFromSavedTabs does not guarantee.
     */
    protected void updatePreferredTabOrders () {
        List<String> tabItems = new ArrayList<>();
        for (NavDrawerItem item : drawerListViewItems) {
            tabItems.add(item.itemName);
        }
        SharedPreferences prefs = getSharedPreferences("IndividualTabs", Context.MODE_PRIVATE); // get shared pref
        Gson gson = new Gson();
        String json = gson.toJson(tabItems); // convert to json
        SharedPreferences.Editor editor = prefs.edit();
        // The removal is applied on its own; the new value is then written by commit, which
        // finishes the write before returning.
        editor.remove("savedTabItems").apply();
        editor.putString("savedTabItems", json);
        editor.commit();

    }

    /**
     * Returns the saved tab names in their stored order. When nothing has been saved, the string
     * read is null and Gson returns null. Callers must replace that before calling
     * setupNavItemsFromSavedTabs, which calls size() on its list.
     */
    protected ArrayList<String> getSavedDrawerList() {

        SharedPreferences prefs = getSharedPreferences("IndividualTabs", Context.MODE_PRIVATE); // get shared pref
        Gson gson = new Gson();
        String json = prefs.getString("savedTabItems", null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns the index of the first pair whose first value equals tabItem, or -1 when there is
     * none or the list is empty.
     */
    private int containsTab(String tabItem, List<Pair<String, Integer>> permittedApps) {
        int tabPosition = -1;
        if(permittedApps.size() == 0)
            return tabPosition;
        for (int i = 0; i < permittedApps.size(); i++){
            Pair<String, Integer> pair = permittedApps.get(i);
            if (tabItem.equals(pair.first)) {
                tabPosition = i;
                break;
            }
        }
        return tabPosition;
    }

    /**
     * Builds the drawer items. Saved names come first in their saved order, then any permitted
     * tabs the saved list did not cover. Each placed tab is removed from the caller's
     * permittedApps, so the list is changed in place and a repeated saved name finds -1 and is not
     * added twice. Group, individual and back entries need no permission and are added every time
     * they appear. Example: saved Back, Contact, Personal with Personal, Contact and Pastoral
     * permitted gives Back, Contact, Personal, then Pastoral appended.
     */
    protected void setupNavItemsFromSavedTabs(List<String> savedTabList, List<Pair<String, Integer>> permittedApps) {

        // With no permitted tabs the drawer is dropped entirely, whatever the saved list holds.
        if (permittedApps ==  null || permittedApps.isEmpty()) {
            drawerListViewItems = null;
            return;
        }

        List<NavDrawerItem> savedTabItems = new ArrayList<>();
        if (savedTabList.size() > 0) {

            for (String tabName : savedTabList) {
                // The position is found before the branches, and each branch removes that index
                // right after adding its tab, so later lookups search the smaller list.
                int tabPos = containsTab(tabName, permittedApps);
                if (tabName.equals(Tabs.GROUPSELECT.title)) {
                    savedTabItems.add(new NavDrawerItem(Tabs.GROUPSELECT));
                }
                else if (tabName.equals(Tabs.INDVSELECT.title)) {
                    savedTabItems.add(new NavDrawerItem(Tabs.INDVSELECT));
                }
                else if (tabName.equals(Tabs.BACK.title)) {
                    savedTabItems.add(new NavDrawerItem(Tabs.BACK));
                }
                else if (tabName.equals(Tabs.PERSONAL.title)) {
                    if (tabPos != -1) {
                        savedTabItems.add(new NavDrawerItem(Tabs.PERSONAL));
                        permittedApps.remove(tabPos);
                    }
                }
                else if (tabName.equals(Tabs.FAMILY.title)) {
                    // getClass() must equal IndividualInfoPhone exactly, so a subclass of it also
                    // hides the tab. On other activities the permitted entry is not removed, but
                    // the tail loop skips it too.
                    if (getClass() == IndividualInfoPhone.class) // family tab is shown on phone only
                        if (tabPos != -1) {
                         savedTabItems.add(new NavDrawerItem(Tabs.FAMILY));
                         permittedApps.remove(tabPos);
                        }
                }
                else if (tabName.equals(Tabs.ADDRESS.title)) {
                    if (getClass() == IndividualInfoPhone.class) // address tab is shown on phone only
                        if (tabPos != -1) {
                            savedTabItems.add(new NavDrawerItem(Tabs.ADDRESS));
                            permittedApps.remove(tabPos);
                        }
                }
                else if (tabName.equals(Tabs.CONTACT.title)) {
                    if (tabPos != -1) {
                        savedTabItems.add(new NavDrawerItem(Tabs.CONTACT));
                        permittedApps.remove(tabPos);
                    }
                }
                else if (tabName.equals(Tabs.ATTENDANCE.title)) {
                    if (tabPos != -1) {
                        savedTabItems.add(new NavDrawerItem(Tabs.ATTENDANCE));
                        permittedApps.remove(tabPos);
                    }
                }
                else if (tabName.equals(Tabs.VISITATION.title)) {
                    if (tabPos != -1) {
                        savedTabItems.add(new NavDrawerItem(Tabs.VISITATION));
                        permittedApps.remove(tabPos);
                    }
                }
                else if (tabName.equals(Tabs.PASTORAL.title)) {
                    if (tabPos != -1) {
                        savedTabItems.add(new NavDrawerItem(Tabs.PASTORAL));
                        permittedApps.remove(tabPos);
                    }
                }
                else if (tabName.equals(Tabs.CONTRIBUTIONS.title)) {
                    if (tabPos != -1) {
                        savedTabItems.add(new NavDrawerItem(Tabs.CONTRIBUTIONS));
                        permittedApps.remove(tabPos);
                    }
                }
                else if (tabName.equals(Tabs.INDVGROUPS.title)) {
                    if (tabPos != -1) {
                        savedTabItems.add(new NavDrawerItem(Tabs.INDVGROUPS));
                        permittedApps.remove(tabPos);
                    }
                }
            }
        }

        if (permittedApps.size() > 0) { // permitted tabs not in the saved list are added to the bottom
            // The raw Iterator needs the unchecked cast below. Each remaining pair's second value
            // is matched against the Tabs layout numbers 2 to 10, and any other value adds
            // nothing.
            Iterator authorizedTabDefs = permittedApps.iterator();
            int position;
            while (authorizedTabDefs.hasNext()) {
                Pair<String, Integer> myPair = (Pair<String, Integer>) authorizedTabDefs.next();
                position = myPair.second;

                switch (position) {
                    case 2:  //"Personal":
                            savedTabItems.add(new NavDrawerItem(Tabs.PERSONAL));
                        break;
                    case 3:  // "Family":
                        if (getClass() == IndividualInfoPhone.class)  // family tab is shown on phone only
                            savedTabItems.add(new NavDrawerItem(Tabs.FAMILY));
                        break;
                    case 4:  // "Address":
                        if (getClass() == IndividualInfoPhone.class) // address tab is shown on phone only
                            savedTabItems.add(new NavDrawerItem(Tabs.ADDRESS));
                        break;
                    case 5:  // "Contact":
                            savedTabItems.add(new NavDrawerItem(Tabs.CONTACT));
                        break;
                    case 6: // "Attendance":
                            savedTabItems.add(new NavDrawerItem(Tabs.ATTENDANCE));
                        break;
                    case 7: // "Visitation":
                            savedTabItems.add(new NavDrawerItem(Tabs.VISITATION));
                        break;
                    case 8: // "Pastoral":
                            savedTabItems.add(new NavDrawerItem(Tabs.PASTORAL));
                        break;
                    case 9: // "Contributions":
                            savedTabItems.add(new NavDrawerItem(Tabs.CONTRIBUTIONS));
                        break;
                    case 10:  // "My Groups":
                            savedTabItems.add(new NavDrawerItem(Tabs.INDVGROUPS));
                        break;
                }
            }
        }

        // When no tab survives the merge, the field is set to null rather than an empty list.
        if (savedTabItems.size() > 0)
            drawerListViewItems = savedTabItems;
        else
            drawerListViewItems = null; // we'll have to skip nav items all together
    }

    /**
     * Gson payload for sendSMS; its field names become the JSON keys that MassSMSActivity
     * receives.
     */
    public static class NamesAndPhones {
        public ArrayList<String> names;
        public ArrayList<String> phones;

        public NamesAndPhones(ArrayList<String> names, ArrayList<String> phones) {
            this.names = names;
            this.phones = phones;
        }

        public ArrayList<String> getNames() {
            return names;
        }

        public ArrayList<String> getPhones() {
            return phones;
        }
    }
}
