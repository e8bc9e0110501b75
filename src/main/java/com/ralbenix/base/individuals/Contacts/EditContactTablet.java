/*
 * Tablet screen, locked to portrait, that edits one contact and hosts either the contact detail
 * fragment or the contact type list in the left frame. onCreate reads the individual's name, the
 * contact and the edited contact lists from the launching intent, and starts on CONTACTDETAIL.
 * init, inherited from BaseActivity, inflates the layout, reads the provision code and token from
 * the application, and swaps in the fragment for currentTab.
 */
package com.ralbenix.base.individuals.Contacts;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.individuals.Contacts.model.ContactForDB;
import com.ralbenix.base.individuals.Contacts.model.ContactType;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;

public class EditContactTablet extends BaseActivity {

    /**
     * Read by the EditContactTabs constants when that enum is first initialized, which happens at
     * the first use of a constant, such as in onCreate; it must hold the app Resources by then.
     */
    public static Resources res;

    /**
     * Decides which fragment init shows; onCreate sets it to CONTACTDETAIL.
     */
    public EditContactTabs currentTab;

    private ContactType contactType;
    private String contactNum;
    private String indvName;

    // current contact being edited (Contact Number entity)
    public ContactNumber contactEdited;

    public ArrayList<ContactNumber> editedContactNums;

    public ArrayList<ContactForDB> contactForDB;

    // Fragment manager and two fragments used with the above tabs
    public FragmentManager fragMan;
    public FragmentTransaction fragTrans;
    public IndividualEditContactDetailFragment contactDetailFrag;
    public ContactTypesFragment contactTypeFrag;

    String provision;
    String token;

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // getExtras returns null when the intent carries no extras, so the launching intent must
        // supply them.
        Bundle extras = getIntent().getExtras();
        indvName = extras.getString("indvName");
        // The key ends with a space, so the sender must store the contact under exactly that
        // string, or this yields null.
        contactEdited = extras.getParcelable("contactEdited ");

        editedContactNums = getIntent().getParcelableArrayListExtra("editedContactNums");
        contactForDB = getIntent().getParcelableArrayListExtra("contactForDB");

        currentTab = EditContactTabs.CONTACTDETAIL;
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_edit_contact_tablet);

        // Find the toolbar view inside the activity layout
        toolbar = findViewById(R.id.app_bar);

        provision = ((RalbenixApplication)getApplication()).getProvisionCode();
        token = ((RalbenixApplication)getApplication()).getToken();

        // replace removes whatever fragment fills fragFrameLeft and adds the new one, and the tag
        // lets findFragmentByTag locate it later. The default branch repeats CONTACTDETAIL, so any
        // other value falls back to the detail screen.
        switch (currentTab) {
            case CONTACTDETAIL:
                toolbar.setTitle("Add/Edit Contact");
                contactDetailFrag = new IndividualEditContactDetailFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, contactDetailFrag, "CONTACTDETAIL");
                fragTrans.commit();
                break;
            case CONTACTTYPE:
                toolbar.setTitle("Contact Types");
                contactTypeFrag = new ContactTypesFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, contactTypeFrag, "CONTACTTYPES");
                fragTrans.commit();
                break;
            default:
                toolbar.setTitle("Add/Edit Contact");
                contactDetailFrag = new IndividualEditContactDetailFragment();
                fragMan = getSupportFragmentManager();
                fragTrans = fragMan.beginTransaction();
                fragTrans.replace(R.id.fragFrameLeft, contactDetailFrag, "CONTACTDETAIL");
                fragTrans.commit();
                break;
        }

    }

    /**
     * Each constant holds a title, a bitmap decoded from res, and the int passed as value, stored
     * in layout: 0 for CONTACTDETAIL and 1 for CONTACTTYPE.
     */
    public enum EditContactTabs {
        CONTACTDETAIL ("ContactDetail", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item),0),
        CONTACTTYPE ("ContactType", BitmapFactory.decodeResource(res, R.drawable.navigation_previous_item),1);
        String title;
        int layout;
        Bitmap photo;
        EditContactTabs(String t, Bitmap p, int value)
        {
            title = t;
            photo = p;
            layout = value;
        }
    }

}
