/*
 * Base activity for the church screens that manages shared state and navigation. onCreate stores
 * the app resources in the static res field, gets the ChurchViewModel and waits for the COG info
 * request. After that, isCOG and the tab setup can read COGAPI.cogInfo. Helper methods swap
 * fragments into the left, master or detail containers, start MassEmailActivity with the selected
 * church and email ids, and save the drawer tab order to SharedPreferences as JSON. The drawer
 * rebuilds its tab list from that saved JSON, choosing entries by device type and COG status and
 * mapping them to ChurchTabs constants.
 */
package com.ralbenix.base.churches;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.API.COGInfoAPI;
import com.ralbenix.base.MassEmailActivity;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.base.churches.fragments.ChurchAddressFragment;
import com.ralbenix.base.churches.fragments.ChurchContactFragment;
import com.ralbenix.base.churches.fragments.ChurchInfoFragment;
import com.ralbenix.base.churches.fragments.ChurchMembersFragment;
import com.ralbenix.base.churches.fragments.ChurchPhotoFragment;
import com.ralbenix.base.churches.fragments.ChurchesEmailFragment;
import com.ralbenix.base.churches.fragments.ChurchesRecordFragment;
import com.ralbenix.base.churches.models.ChurchEmail;
import com.ralbenix.base.churches.models.ChurchRecordAPI;
import com.ralbenix.base.models.Individual;
import com.ralbenix.base.models.NavDrawerItem;
import com.ralbenix.base.models.TabsRecyclerViewAdapter;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ChurchInfoSuper extends BaseActivity {

    /**
     * Static so that ChurchTabs constants can reach it while their bitmaps are decoded; it holds
     * the resources of whichever instance ran onCreate last.
     */
    public static Resources res;
    protected DrawerLayout drawerLayout;
    protected RecyclerView drawerListView;
    protected Bundle savedState;
    protected Bundle bundle;
    protected ActionBarDrawerToggle actionBarDrawerToggle;

    public ChurchViewModel churchViewModel;
    public Individual selectedIndv;
    public String selectedChurchIds;
    /**
     * Filled by callers before emailSelected, which turns these ids into the "{…}" string passed
     * to MassEmailActivity.
     */
    public List<Integer> selectedEmailIds = new ArrayList<>();
    public int indvPosition;
    public int churchEmailPosition;
    public boolean editRecord;
    /**
     * Replaced by setupNavItemsFromSavedTabs, which may set it to null, and read by
     * updatePreferredTabOrders, which needs it to be non-null.
     */
    public List<NavDrawerItem> drawerListViewItems;
    public ChurchRecordAPI selectedChurchInfo;
    public ChurchEmail selectedChurchEmail;
    public COGInfoAPI COGAPI;
    public boolean needsNavigationDrawer = false;
    public String search;
    Toolbar toolbar;
    TextView nameLabel;
    ProgressBar progressBar;
    TabsRecyclerViewAdapter navDrawerAdapter;
    FragmentManager fragMan;
    FragmentTransaction fragTrans;
    /**
     * These fields start as ready-made instances; the navigation helpers below replace the record
     * and email fields with new instances each time they run.
     */
    ChurchesRecordFragment churchRecordFrag = new ChurchesRecordFragment();
    ChurchesEmailFragment churchSendEmailFrag = new ChurchesEmailFragment();
    ChurchPhotoFragment churchPhotoFrag = new ChurchPhotoFragment();
    ChurchAddressFragment churchAddressFrag = new ChurchAddressFragment();
    ChurchContactFragment churchContactFrag = new ChurchContactFragment();
    ChurchMembersFragment churchMembersFrag = new ChurchMembersFragment();
    ChurchInfoFragment churchInfoFrag = new ChurchInfoFragment();

    public boolean tabIsMoved = false;
    public boolean tabChangeNeedsSave = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getResources() must be stored in res before ChurchTabs is first touched. Its constants
        // decode their bitmaps from res once, at enum class initialization, and keep what they got
        // then.
        //Setup Resources
        res = getResources();

        churchViewModel = new ViewModelProvider(this).get(ChurchViewModel.class);

        //Get Church Info from COG
        getCOGInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backtolauncher, menu);
        //Toolbar menu items
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is marked hidden before the default back handling pops the fragment
        // back stack or closes the activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onBackPressed();
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The caller's markup is wrapped in a head holding fixed white-on-dark table CSS, then in a
     * body element; no html element is added around them.
     */
    public String styleHTML(String theHTML) {

        String myFontSize = "14pt";

        // Tablets get 16pt text and every other device keeps the 14pt default.
        if (((RalbenixApplication) getApplication()).getTablet()) {
            myFontSize = "16pt";
        }

        String styleString = "<style type=\"text/css\">body {font-family:helvetica; font-size:"
                + myFontSize + "; font-weight:900; color:#FFFFFF; margin-bottom:4px;} .oddrow {background-color:#696969} thead * {font-weight: 900; padding:15px} table {width:100%; border-collapse:collapse} td {padding:4px; margin:0px; text-align:center} table,th, td {border: 1px solid white;} .noattendance {font-style:italic; text-align:center;padding-top:250px}</style>";

        String head = "<head>" + styleString + "</head>";

        String body = "<body>" + theHTML + "</body>";

        return head + body;

    }

    /**
     * A new COGInfoAPI is built on each call, and this activity is set as its response handler so
     * that requestFinished runs for it.
     */
    public void getCOGInfo() {
        COGAPI = new COGInfoAPI(getSession());
        COGAPI.sessionResponseHandler = this;
        try {
            // get() waits for the task's result before onCreate continues; if it is interrupted or
            // fails, the stack trace is printed and execution goes on.
            COGAPI.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when subCustom is 4 and customVersion is 9 at the same time; it reads COGAPI, so
     * getCOGInfo must have run first.
     */
    public boolean isCOG() {
        return ((COGAPI.cogInfo.attributes.subCustom == 4) && (COGAPI.cogInfo.attributes.customVersion == 9));
    }

    /**
     * The left frame gets a new email fragment tagged CHURCHEMAILS, and the transaction goes on
     * the back stack so that Back returns to the previous fragment.
     */
    public void goToChurchEmails() {
        churchSendEmailFrag = new ChurchesEmailFragment();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrameLeft, churchSendEmailFrag, "CHURCHEMAILS");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    /**
     * Tablet form of goToChurchEmails: it targets fragMaster and uses the tag "INDVEMAILS".
     */
    public void goToSelectEmailsFragTablet() {
        churchSendEmailFrag = new ChurchesEmailFragment();
        fragMan = getSupportFragmentManager();
        fragTrans = fragMan.beginTransaction();
        fragTrans.replace(R.id.fragMaster, churchSendEmailFrag, "INDVEMAILS");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    /**
     * The left frame gets a new record fragment tagged CHURCHRECORD; a local manager and
     * transaction are used, so the fragMan and fragTrans fields stay unchanged.
     */
    public void fromEmailFragToChurchRecordFrag() {
        churchRecordFrag = new ChurchesRecordFragment();
        FragmentManager thisfragMan = getSupportFragmentManager();
        FragmentTransaction fragTrans = thisfragMan.beginTransaction();
        fragTrans.replace(R.id.fragFrameLeft, churchRecordFrag, "CHURCHRECORD");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    public void fromEmailFragToChurchRecordFragTablet() {
        churchRecordFrag = new ChurchesRecordFragment();
        FragmentManager thisfragMan = getSupportFragmentManager();
        FragmentTransaction fragTrans = thisfragMan.beginTransaction();
        fragTrans.replace(R.id.fragMaster, churchRecordFrag, "CHURCHRECORD");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    /**
     * An empty id string goes with emailAll=true, so the receiver is expected to use the flag
     * rather than the ids.
     */
    public void emailAll() {
        sendEmail(true, "");
    }

    /**
     * Builds a brace-wrapped list by trimming the trailing comma, e.g. ids 3 and 7 give "{3,7}".
     * With an empty list there is no comma to trim, so the result is "{}".
     */
    public void emailSelected() {
        String thisSelectedEmailIds = "{";

        for (int a : selectedEmailIds) {
            thisSelectedEmailIds = thisSelectedEmailIds + "" + a + ",";
        }

        if (!selectedEmailIds.isEmpty()) {
            thisSelectedEmailIds = thisSelectedEmailIds.substring(0, thisSelectedEmailIds.length() - 1);
        }
        thisSelectedEmailIds = thisSelectedEmailIds + "}";

        sendEmail(false, thisSelectedEmailIds);
    }

    /**
     * MassEmailActivity receives church mode, group id -2, the all flag, the email id string and
     * the selected church ids.
     */
    public void sendEmail(boolean emailAll, String emailIds) {
        Intent newEmailsIntent;
        newEmailsIntent = new Intent(this, MassEmailActivity.class);
        Bundle params = new Bundle();
        params.putBoolean("isSendChurches", true);
        params.putInt("groupId", -2);
        params.putBoolean("EmailAll", emailAll);
        params.putString("emailIds", emailIds);
        // A null selection is sent as "" so the extra is never null.
        params.putString("sendeesIds", (selectedChurchIds == null ? "" : selectedChurchIds));
        newEmailsIntent.putExtras(params);
        startActivity(newEmailsIntent);
    }

    /**
     * Resets the search state held on the application object, so the next church search starts
     * with no results, no email list and an empty query.
     */
    protected void clearChurchSearch() {
        ((BaseApplication) getApplication()).searchedChurchList = null;
        ((BaseApplication) getApplication()).churchEmailList = null;
        ((BaseApplication) getApplication()).churchSearch = "";
    }


    /**
     * Saves preferred tab order
     */
    protected void updatePreferredTabOrders() {

        // Only the itemName of each drawer entry is kept, in drawer order; for example BACK,
        // ADDRESS, MEMBERS is stored as ["Back","Address","Members"].
        List<String> allTabNames = new ArrayList<>();

        for (NavDrawerItem thisNavDrawerItem : drawerListViewItems) {
            allTabNames.add(thisNavDrawerItem.itemName);
        }

        SharedPreferences churchTabItemInfo = getSharedPreferences("ChurchTabs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(allTabNames);
        SharedPreferences.Editor editChurchTabs = churchTabItemInfo.edit();
        // Remove and put run on the same editor and are applied separately; the final value is the
        // new JSON.
        editChurchTabs.remove("savedChurchTabItems")
                .apply();
        editChurchTabs.putString("savedChurchTabItems", json)
                .apply();
    }

    /**
     * Reads what updatePreferredTabOrders wrote; with no saved key, json is null and Gson returns
     * null.
     */
    protected ArrayList<String> getSavedDrawerList() {
        SharedPreferences savedTabs = getSharedPreferences("ChurchTabs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = savedTabs.getString("savedChurchTabItems", null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // The TypeToken keeps the generic element type, so the JSON array comes back as
        // ArrayList<String>.
        return gson.fromJson(json, type);
    }

    //Loads Saved Tab List Order
    protected void setupNavItemsFromSavedTabs(List<String> listToCheck) {

        // Saved names map back to ChurchTabs, unknown names are dropped, and an empty or null
        // result leaves drawerListViewItems null so the caller can fall back.
        List<NavDrawerItem> newNavList = new ArrayList<>();

        //Check Phone or Tablet
        boolean thisIsAPhone = (getClass() == ChurchInfoPhone.class);

        if (listToCheck != null && !listToCheck.isEmpty()) {
            for (String str : listToCheck) {

                // "Back" always maps to BACK, never to SELEMAIL, because both have the same title
                // and BACK is tested first; FRAGDETAIL is never restored.
                if (str.equals(ChurchTabs.BACK.title())) {
                    newNavList.add(new NavDrawerItem(ChurchInfoSuper.ChurchTabs.BACK));
                } else if (str.equals(ChurchTabs.CHURCHSELECT.title)) {
                    newNavList.add(new NavDrawerItem(ChurchInfoSuper.ChurchTabs.CHURCHSELECT));
                } else if (str.equals(ChurchTabs.PHOTO.title()) && thisIsAPhone) {
                    newNavList.add(new NavDrawerItem(ChurchInfoSuper.ChurchTabs.PHOTO));
                } else if (str.equals(ChurchTabs.ADDRESS.title())) {
                    newNavList.add(new NavDrawerItem(ChurchInfoSuper.ChurchTabs.ADDRESS));
                } else if (str.equals(ChurchTabs.CONTACT.title()) && thisIsAPhone) {
                    newNavList.add(new NavDrawerItem(ChurchInfoSuper.ChurchTabs.CONTACT));
                } else if (str.equals(ChurchTabs.MEMBERS.title())) {
                    newNavList.add(new NavDrawerItem(ChurchInfoSuper.ChurchTabs.MEMBERS));
                } else if (str.equals(ChurchTabs.INFO.title()) && (isCOG() || !thisIsAPhone)) {
                    newNavList.add(new NavDrawerItem(ChurchInfoSuper.ChurchTabs.INFO));
                }
            }

            if (newNavList.size() > 0) {
                drawerListViewItems = newNavList;
            } else {
                drawerListViewItems = null;
            }

        } else {
            drawerListViewItems = null;
        }
    }


    @Override
    public void requestFinished(RalbenixSession.ResponseType responseType) {
        // The base handler runs first, and the progress bar is hidden only for an OK response, so
        // it stays visible after any other response.
        super.requestFinished(responseType);

        if (responseType == RalbenixSession.ResponseType.OK) {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Each drawer tab has a title, which is also the text saved for it, an icon and an int value;
     * FRAGDETAIL has -1 and the others run from 0 to 7.
     */
    public enum ChurchTabs {

        /**
         * Icons are decoded from res once, when the enum is first used, so res must already be set
         * or the decode gets no resources.
         */
        FRAGDETAIL("FRAG", BitmapFactory.decodeResource(res, R.drawable.notepad), -1),
        CHURCHSELECT("Churches", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item), 0),
        BACK("Back", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item), 1),
        PHOTO("Photo", BitmapFactory.decodeResource(res, R.drawable.photoicon), 2),
        ADDRESS("Address", BitmapFactory.decodeResource(res, R.drawable.location_place), 3),
        CONTACT("Contact", BitmapFactory.decodeResource(res, R.drawable.phone), 4),
        MEMBERS("Members", BitmapFactory.decodeResource(res, R.drawable.social_group), 5),
        INFO("Info", BitmapFactory.decodeResource(res, R.drawable.infoicon), 6),
        SELEMAIL("Back", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item), 7);


        /**
         * title is the key that setupNavItemsFromSavedTabs matches against; renaming a title stops
         * saved tab orders that use the old name from matching that tab.
         */
        String title;
        Bitmap photo;
        int layout;

        ChurchTabs(String title, Bitmap photo, int layout) {
            this.title = title;
            this.photo = photo;
            this.layout = layout;
        }

        public String title() {
            return title;
        }

        public Bitmap photo() {
            return photo;
        }
    }
}
