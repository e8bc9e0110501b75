/*
 * Portrait screen that edits one individual's address, passed in through intent extras, and
 * reports the outcome to the activity that started it. The fields are filled from the extra values
 * on each resume. Save trims the text, rejects a US address with a bad zip or state, formats the
 * fields and runs an IndvAddressUpdateAPI request, waiting on it so requestFinished has set
 * hasUpdateError before the click handler goes on. When no error is recorded the screen finishes
 * with RESULT_OK and an intent carrying addressUpdated, the new address string and the returned
 * address object. Cancel and the home button leave through the default back handling, which
 * returns no such result.
 */
package com.ralbenix.base.individuals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralbenix.base.API.IndvAddressUpdateAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.concurrent.ExecutionException;

public class EditIndvAddressActivity extends BaseActivity {

    TextView tvName;
    EditText eAddress1, eAddress2, eAddress3, eCity, eState, eZipCode, eCountry;
    Toolbar toolbar;
    Button bCancel, bSave;
    ProgressBar pbSpinner;

    /**
     * Kept after the request so onBackPressed can read the returned address string and object.
     */
    IndvAddressUpdateAPI addressUpdateAPI;

    /**
     * needsToSaveAddress decides whether onBackPressed returns the result intent; requestFinished
     * writes hasUpdateError and the save click reads it right after the awaited update.
     */
    boolean needsToSaveAddress, hasUpdateError;
    String individualID, addressID;
    /**
     * These start as empty strings, but when extras exist a missing key replaces them with null.
     */
    String address1="", address2 ="", address3="", city="", state="", zip="", country="";
    String individualName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // With no extras the ids stay null, so Save makes no request.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            individualID = extras.getString("individualID");
            individualName = extras.getString("individualName");
            addressID = extras.getString("addressID");
            address1 = extras.getString("address1");
            address2 = extras.getString("address2");
            address3 = extras.getString("address3");
            city = extras.getString("city");
            state = extras.getString("state");
            zip = extras.getString("zip");
            country = extras.getString("country");
            Log.d("EditIndvAddressActivity", "onCreate, extra is NOT null");
        } else {
            Log.d("EditIndvAddressActivity", "onCreate, extra is null");
        }

        setContentView(R.layout.activity_edit_indv_address);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Update Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName = (TextView) findViewById(R.id.tvName);
        eAddress1 = (EditText) findViewById(R.id.etAddress1);
        eAddress2 = (EditText) findViewById(R.id.etAddress2);
        eAddress3 = (EditText) findViewById(R.id.etAddress3);
        eCity = (EditText) findViewById(R.id.etCity);
        eState = (EditText) findViewById(R.id.etState);
        eZipCode = (EditText) findViewById(R.id.etZipCode);
        eCountry = (EditText) findViewById(R.id.etCountry);

        bCancel = (Button) findViewById(R.id.btnCancel);
        bSave = (Button) findViewById(R.id.btnSave);

        pbSpinner = (ProgressBar) findViewById(R.id.pbSpinner);
        pbSpinner.setVisibility(View.INVISIBLE);
        bSave.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume and refills the fields from the stored strings. Only Save copies
        // the fields back into those strings, so a later resume shows the values last copied by
        // Save.
        setInitialAddress();

        bCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                dismissKeyboard();
                // Clearing the flag sends onBackPressed down the default path, so no update result
                // is returned.
                needsToSaveAddress = false;
                onBackPressed();
            }
        });

        bSave.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                dismissKeyboard();
                storeAddressFieldsInStrings();

                // Validation runs on the raw trimmed text before formatAddress, so a lowercase
                // state such as "tx" still passes its length check and is uppercased afterwards.
                if (isUSAddress() && !isValidAddress()) {
                    showAlertForInvalidAddress();
                } else {
                    ProgressBar pbSpinner = (ProgressBar) findViewById(R.id.pbSpinner);
                    pbSpinner.setVisibility(View.VISIBLE);
                    bSave.setEnabled(false);

                    // Formatting happens after validation and before the request, so the server
                    // receives title-cased address lines and city, an uppercased state, and "USA"
                    // for US spellings.
                    formatAddress();
                    updateAddressInDatabase();

                    // The screen closes only when the awaited request recorded no error; on
                    // failure requestFinished has already hidden the spinner and re-enabled Save.
                    if (!hasUpdateError) {
                        needsToSaveAddress = true;
                        onBackPressed();
                    }
                }
            }
        });
    }

    private void showAlertForInvalidAddress() {

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle("Save Address")
                .setMessage("Either your zip code or state is not correct")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button clears the save flag; every item, home or not, then runs the back
        // handling with whatever flag is set.
        if ( item.getItemId() == android.R.id.home ) {
            needsToSaveAddress = false;
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // With the flag set the caller receives RESULT_OK. The new address extras are added only
        // when an update request object exists, which needs both ids to be non-null.
        if (needsToSaveAddress) {
            Intent intent = new Intent();

            intent.putExtra("addressUpdated", true);

            if (addressUpdateAPI != null) {
                Log.d("onBackPressed", "newAddressStr:" + addressUpdateAPI.addressString);
                intent.putExtra("newAddressStr", addressUpdateAPI.addressString);
                intent.putExtra("newAddressObject", addressUpdateAPI.streetAddress);
            }

            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The default back handling finishes without setting a result here.
            super.onBackPressed();
        }
    }

    private void setInitialAddress() {

        Log.d("Name", "indv name:"+individualName);
        Log.d("Address","indv address:"+address1);
        tvName.setText(individualName);

        eAddress1.setText(address1);
        eAddress2.setText(address2);
        eAddress3.setText(address3);
        eCity.setText(city);
        eState.setText(state);
        eZipCode.setText(zip);
        eCountry.setText(country);
    }

    private void updateAddressInDatabase() {

        // Without both ids no request is made and hasUpdateError keeps its previous value, which
        // is false unless an earlier attempt failed.
        if (individualID != null && addressID != null) {

            addressUpdateAPI = new IndvAddressUpdateAPI(getSession(), individualID, addressID, address1, address2, address3, city, state, zip, country);
            addressUpdateAPI.sessionResponseHandler = this;

            try {
                // waits for the request so hasUpdateError is set before returning
                addressUpdateAPI.execute().get();
            } catch (InterruptedException e) {
                // An interruption or an exception thrown inside the task is only printed; the save
                // click then acts on whatever hasUpdateError holds.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    private void storeAddressFieldsInStrings() {

        address1 = eAddress1.getText().toString().trim();
        address2 = eAddress2.getText().toString().trim();
        address3 = eAddress3.getText().toString().trim();
        city = eCity.getText().toString().trim();
        state = eState.getText().toString().trim();
        zip = eZipCode.getText().toString().trim();
        country = eCountry.getText().toString().trim();
    }

    private boolean isUSAddress() {

        return  country.equals("") || country.equalsIgnoreCase("USA") || country.equalsIgnoreCase("US") ||
                country.equalsIgnoreCase("United States") || country.equalsIgnoreCase("United States of America");
    }

    private boolean isValidAddress() {

        if (isUSAddress()) {
            // The same rule as the fragment: "90210" or "90210-1234" with "CA" passes, while
            // "9021" or a three-letter state fails.
            return ((zip.length() == 5 && zip.matches("[0-9]{5}")) || (zip.length() == 10 && zip.matches("[0-9]{5}-[0-9]{4}"))) && (state.length() == 2);
        }

        return true;  // international address
    }

    private void formatAddress() {

        address1 = formatTitleCase(address1);
        address2 = formatTitleCase(address2);
        address3 = formatTitleCase(address3);
        city = formatTitleCase(city);

        state = state.toUpperCase();

        // Empty, "US", "United States" and the other accepted spellings are all rewritten to
        // "USA".
        if (isUSAddress()) {
            country = "USA";
        }
    }

    private String formatTitleCase(String givenString) {

        // An empty string is returned unchanged.
        if (givenString.length() == 0) {
            return givenString;
        }
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            // consecutive spaces produce empty parts
            if (arr[i].length() > 0) {
                // Each word keeps everything after its first letter as typed, so "elm ave" becomes
                // "Elm Ave".
                sb.append(Character.toUpperCase(arr[i].charAt(0)))
                        .append(arr[i].substring(1));
            }
            sb.append(" ");
        }
        // Trimming removes the space appended after the last word and any leading spaces, but runs
        // of spaces inside the text are kept.
        return sb.toString().trim();
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType response) {
        super.requestFinished(response);

        // An OK response clears the error flag so the save click goes on to return the result.
        if (response == RalbenixSession.ResponseType.OK) {
            hasUpdateError = false;
        } else if (response == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
            ( (BaseApplication) getApplication()).displayError(13);
            // Each failure branch passes its own code to the application's displayError and
            // records the error so the save click stays on this screen. It also hides the spinner
            // and re-enables Save for another try.
            hasUpdateError = true;
            pbSpinner.setVisibility(View.INVISIBLE);
            bSave.setEnabled(true);
        } else {
            ( (BaseApplication) getApplication()).displayError(14);
            hasUpdateError = true;
            pbSpinner.setVisibility(View.INVISIBLE);
            bSave.setEnabled(true);
        }
    }

    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the window
        // token comes from whichever view currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
