/*
 * Shows an About screen with the app name, version, a description and help links chosen by package
 * name, and details of one provisioned session named by an intent extra. onCreate builds
 * everything in one pass: it binds views, reads the package version, looks up the session named by
 * the ARG_PROVISION extra, and then fills the user text from that session's demo flag or its
 * system and provision API objects. The session field is set only in onCreate. The
 * remove-provision dialog later uses it to remove that session from the application and then calls
 * displayLogin.
 */
package com.ralbenix.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

public class About extends BaseActivity {

    /**
     * Session for the provision named in the launching intent. It stays null when the intent has
     * no extras, which hides the delete button and shows the fallback text.
     */
    RalbenixSession session;

    TextView versionInfo;
    TextView userInfo;
    TextView provisionText;

    TextView Label_CurrentTitle;
    TextView Label_About;
    TextView Label_Description;
    Button   Button_Learn;
    Button   Button_Privacy;

    /**
     * Extra key the launching intent uses to name which provision's session this screen describes.
     */
    public static final String ARG_PROVISION = "provision";
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // The title reads Back and the up arrow is enabled, so the toolbar acts as a return
        // control rather than a screen title.
        toolbar.setTitle("Back");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        provisionText    = findViewById(R.id.provision_text);
        userInfo = (TextView) findViewById(R.id.tvUserInfo);
        versionInfo = (TextView) findViewById(R.id.tvVersionInfo);

        Label_CurrentTitle = findViewById(R.id.tvTitleCurrentConnection);
        Label_About = findViewById(R.id.tvAbout);
        Label_Description = findViewById(R.id.tvDescription);
        Button_Learn = findViewById(R.id.bLearnMore);
        Button_Privacy = findViewById(R.id.bPrivacyPolicy);

        RalbenixApplication application = (RalbenixApplication)getApplication();
        String appName = application.getAppName();

        //get app version info
        String version = ".1";
        String build = ".1";
        // The defaults above are shown only when this lookup throws; otherwise both are
        // overwritten.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Concatenating with an empty string turns the int versionCode into text and a null
            // versionName into the word null. For example, name 3.0 with code 42 gives Version:
            // 3.0 (build 42).
            version = ""+pInfo.versionName;
            build = ""+pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        Label_About.setText("About "+appName+" Mobile");
        // The package name, not the app name, picks the description, so every package other than
        // com.ralbenix.dwmobile gets the second wording.
        if (application.getPackageName().equals("com.ralbenix.dwmobile")) {
            Label_Description.setText("DW Mobile is a companion app to " + appName + ", a powerful data management system for non-profit organizations. " + appName + " Mobile connects you to your data in meaningful and useful ways wherever you are.");
        } else {
            Label_Description.setText("CDM+ Mobile is a companion app to " + appName + ", a powerful data management system for churches and non-profit organizations. " + appName + " Mobile connects you to your data in meaningful and useful ways wherever you are.");
        }
        versionInfo.setText(appName+" Mobile Version: "+version+" (build "+build+")");

        String PROVISION;
        // Without extras the session lookup is skipped entirely and session keeps its null
        // default.
        if (this.getIntent().getExtras() != null) {
            PROVISION = this.getIntent().getExtras().getString(About.ARG_PROVISION);
            session = application.getSession(PROVISION);
        }

        Button dbtn = findViewById(R.id.delete_provision_button);
        dbtn.setOnClickListener((View v) -> onDeleteClicked());
        // Visibility depends on this screen's session and on the application holding any session,
        // so the button stays hidden while session is null.
        boolean canDeleteProvision = session != null && application.sessions.size() != 0;
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        dbtn.setVisibility(canDeleteProvision ? View.VISIBLE : View.INVISIBLE);

        // Returning here leaves provisionText with whatever text the layout gave it.
        if (session == null) {
            userInfo.setText("Unable to get database info");
            return;
        }

        // Demo sessions get fixed text and no provisioning code. This is checked before the API
        // objects, so a demo session never needs them.
        if (session.isDemo()) {
            userInfo.setText("Demo\nYou are connected to a demo account.\nAll PIN will be accepted.\nAll apps are available and will display sample data.\nVisit User Management in "+appName+" to set up access\nfor this device.\n\n");
        } else if ((session.systemAPI == null) || (session.mobileProvisionAPI == null)) {
            userInfo.setText("Unable to get database info");
        } else {
            // Each optional field falls back to an empty string, so the joined text never shows
            // null. The three parts go on separate lines: description first, then database name,
            // then user info.
            String makerString = "";
            if (session.mobileProvisionAPI.description != null)
                makerString = session.mobileProvisionAPI.description;

            String userStr = "";
            if (session.systemAPI.userInfoBlock != null)
                userStr = session.systemAPI.userInfoBlock;

            String dbName = "";
            if (session.systemAPI.databaseName != null)
                dbName = session.systemAPI.databaseName;

            userInfo.setText(makerString+"\n"+dbName+"\n"+userStr);
            provisionText.setText(session.displayProvisioningCode);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    /**
     * Public with a View parameter, the form a layout onClick attribute needs. It picks the help
     * page with the same package name test as the description and opens it with ACTION_VIEW.
     */
    public void getMoreInfo(View view) {
        Intent intent;
        if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile")) {
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor-one.example/mobile/"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor-two.example/mobile/"));
        }
        startActivity(intent);
    }

    /**
     * Uses the same package test as getMoreInfo, but opens the matching privacy policy document
     * instead.
     */
    public void getPrivacyInfo(View view) {
        Intent intent;
        if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile")) {
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor-one.example/files/vendor-one-mobile-privacy-policy.pdf"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor-two.example/files/vendor-two-mobile-privacy-policy.pdf"));
        }
        startActivity(intent);
    }

    private void onDeleteClicked() {
        // Cancel only dismisses the dialog. Remove drops the session this screen was opened for
        // from the application, then calls displayLogin from BaseActivity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        alertDialog.setTitle("Remove this provision?");
        alertDialog.setMessage("This only removes it from this device. You can always add it back.");
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> {});
        alertDialog.setPositiveButton("Remove", (dialog, id) -> {
            ((RalbenixApplication) getApplication()).removeSession(session);
                displayLogin();
            }
        );
        alertDialog.show();
    }
}
