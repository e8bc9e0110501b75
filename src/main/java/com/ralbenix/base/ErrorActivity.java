/*
 * Error screen that extends the core error activity with this app's layout, toolbar and settings
 * menu. onCreate must set the layout before it binds the inherited errorLabel, getInfoButton and
 * manualTransferButton fields, which the parent class declares. Back presses are counted, so the
 * first only warns with a toast and the second sends the user to the home screen.
 */
package com.ralbenix.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.settings.Settings;

public class ErrorActivity extends com.ralbenix.surancore.activities.ErrorActivity {

    /**
     * Holds 0 or 1. A first back press sets it to 1, a second resets it to 0 and leaves, and
     * creating the menu also resets it. It does not decay with time, so the two presses can be far
     * apart.
     */
    int backButtonCount = 0;
    Button btnCheckNetwork;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("ERRORACTIVITY onCREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        errorLabel = (TextView)findViewById(R.id.tvErrorMessage);
        getInfoButton = (Button)findViewById(R.id.bGetInfo);

        btnCheckNetwork = (Button)findViewById(R.id.bCheckConnection);
        // The network check button starts hidden on this screen.
        btnCheckNetwork.setVisibility(View.INVISIBLE);

        manualTransferButton = (Button)findViewById(R.id.bTransferCode);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle("Error");
        }

        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.error, menu);
        // Creating the menu also clears any pending first back press.
        backButtonCount = 0;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent newActivity = new Intent(this, Settings.class);
            startActivity(newActivity);
        }

        // Every item is reported as handled, including items other than settings.
        return true;
    }

    @Override
    public void onBackPressed() {
        // A second back press goes to the home screen
        if (backButtonCount >= 1)
        {
            backButtonCount = 0;
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK starts the home screen in its own task. This activity is not finished and
            // stays in its task.
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setIntent);
        }
        else
        {
            Toast.makeText(this, "Press the back button again to exit.", Toast.LENGTH_SHORT).show();
            backButtonCount++;
        }

    }
}
