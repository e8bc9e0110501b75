/*
 * Shows an explanation for the numeric error code held on the application object and offers
 * follow-up actions. The base class calls init when the screen is resumed. init hides the
 * connection and transfer buttons, then calls errorMessage, which picks the text for the current
 * code and turns individual buttons back on, so the order of those steps matters. getHelp opens
 * helpURL; onCreate fills it with a default page chosen by package name, and several error cases
 * replace it with a page for that error. enterTransferCode collects a code in a dialog and passes
 * it to setTransferCode, which stores it on the application, starts a provision transfer and
 * returns to the login screen after a short delay.
 */
package com.ralbenix.surancore.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbenix.surancore.R;
import com.ralbenix.surancore.RalbenixApplication;

public class ErrorActivity extends RalbenixActivity {
	
	public Button checkConnectionButton, getInfoButton, manualTransferButton;
	public TextView errorLabel;
	/**
	 * Page opened by getHelp. It holds the package-based default from onCreate until errorMessage
	 * overrides it for codes 6, 8, 12 and 16.
	 */
	private String helpURL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("ERRORACTIVITY onCREATE");
		setContentView(R.layout.activity_error);
		errorLabel = (TextView) findViewById(R.id.tvErrorMessage);
		getInfoButton = (Button) findViewById(R.id.bGetInfo);
		checkConnectionButton = (Button) findViewById(R.id.bCheckConnection);
		manualTransferButton = (Button) findViewById(R.id.bTransferCode);
		// The package name selects one of two default help pages, and every package that does not
		// match gets the second one.
		if (helpURL == null || helpURL.equals(""))
		{
			if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile"))
			{
				helpURL = "http://www.product-one.example/mobile";
			}
			else
			{
				helpURL = "http://www.product-two.example/mobile";
			}
		}
	}
	
	public void getHelp(View sender)
	{
		Intent browseIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(helpURL));
        startActivity(browseIntent);
	}
	
    public void enterTransferCode(View sender)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle("Enter Transfer Code");

    	final EditText input = new EditText(this);
    	input.setInputType(InputType.TYPE_CLASS_TEXT);

    	alert.setView(input);

    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// The entry is trimmed, and an empty entry is still passed on as an empty code.
    			String code = input.getText().toString().trim();
    			setTransferCode(code);
    		}
    	});

    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// Canceled.
    			dialog.cancel();
    		}
    	});

    	AlertDialog dlg = alert.create();
    	dlg.show();
    	// The dialog's buttons exist only once show() has run, so getButton must come after it;
    	// called earlier it returns null.
    	dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    	dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
    }
    
    /**
     * Stores the code on the application with code type "resetcode" and asks the application to
     * transfer the provision, then waits before switching screens.
     */
    private void setTransferCode(String code)
    {
    	((RalbenixApplication)this.getApplication()).setCode(code);
    	((RalbenixApplication)this.getApplication()).setCodeType("resetcode");
    	
    	((RalbenixApplication)this.getApplication()).transferProvisionIfNeeded(null);
    	
        // Give the transfer a short moment before returning to the login screen
        new CountDownTimer(400, 100) {

            // Left empty on purpose: only the 400 ms total delay matters, so the 100 ms tick
            // interval has no effect.
            public void onTick(long millisUntilFinished) {
            	
            }

            // The code type is cleared before the login screen is requested, so it no longer reads
            // "resetcode" at that point.
            public void onFinish() {
            	
            	    ((RalbenixApplication)getApplication().getApplicationContext()).setCodeType("");
               	 	((RalbenixApplication)getApplication().getApplicationContext()).displayLogin();
            }

         }.start();
    }

	@Override
	public void init() {
		
		// Resetting these before errorMessage runs matters because only case 5 shows the transfer
		// button again and no case makes the connection button visible. Without the reset, a
		// transfer button shown on an earlier pass would stay visible for a different error.
		checkConnectionButton.setVisibility(View.INVISIBLE);
		manualTransferButton.setVisibility(View.GONE);
		String errorMessage = errorMessage();
		// An unmapped code yields "", and the label then keeps whatever text it already had.
		if (!errorMessage.equals("")) errorLabel.setText(errorMessage);
		int errorCode = ((RalbenixApplication)getApplicationContext()).errorCode;
	}
	
	/**
	 * Returns the message for the application's errorCode, with appName inserted where needed. As
	 * a side effect it sets the visibility of the three buttons and, for some codes, helpURL.
	 * Codes 7, 9, 10 and 11 leave every button as it was.
	 */
	public String errorMessage() {
		String appName = ((RalbenixApplication)getApplication()).getAppName();
		System.out.println("Getting Error: " + ((RalbenixApplication)getApplicationContext()).errorCode);
		int errorCode=((RalbenixApplication)getApplicationContext()).errorCode;

		switch (errorCode) {
		// Code 0 finishes the activity but still returns "Valid Connection", which init writes to
		// the label as the activity closes.
		case 0:
			//NO ERROR
			this.closeErrorActivity();
			return "Valid Connection";

		case 1:
			//NO INTERNET
			getInfoButton.setVisibility(View.INVISIBLE);
			return appName + " Mobile cannot access the Internet. Please ensure you have a working Internet connection and launch " + appName + " Mobile again.";

		case 2:
			getInfoButton.setVisibility(View.INVISIBLE);
			return("Your device appears to be online but cannot access Examplesoft's provisioning server. This "
					+ "can happen when operating on a restricted network. Please try connecting to an un-restricted network and launch " + appName + " Mobile again.");


		case 3:
			getInfoButton.setVisibility(View.INVISIBLE);
			return "The provision code for this device is wrong. This may be due to server lag, so please try again in a few minutes. If this still does not work, please check to make sure you are using the correct provision.";

		case 4:
			getInfoButton.setVisibility(View.INVISIBLE);
			return "Server is down for maintenance. Please come back later.";

		case 5:
			getInfoButton.setVisibility(View.INVISIBLE);
			// This is the only case that shows the transfer button, and that button leads to
			// enterTransferCode.
			manualTransferButton.setVisibility(View.VISIBLE);
			return "This device is not recognized. You will either need to transfer a provision code to it, or get a new provision.";

		case 6:
			// Cases 6, 8, 12 and 16 show the info button and set helpURL, so getHelp opens a page
			// about this error instead of the default one.
			getInfoButton.setVisibility(View.VISIBLE);
			if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile"))
			{
				helpURL = "http://kb.product-one.example/mobile_needs_device_enabled";
			}
			else
			{
				helpURL = "https://help.examplesoft.example/mobile/provisioning-a-device-for-a-cdm+-database/device-not-enabled";
			}
			
			return "This device is not enabled, please go to the " + appName + " Mobile tab under User Management in " + appName + " and enabled the device.";

		case 7:
			return  appName + " Mobile must be updated to access this database. Please update your " + appName + " Mobile app to the latest version.";
			
		case 8:
			getInfoButton.setVisibility(View.VISIBLE);
			if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile"))
			{
				helpURL = "http://kb.product-one.example/mobile_needs_database_update";
			}
			else
			{
				helpURL = "https://help.examplesoft.example/mobile/cdm+-mobile-requirements/update-to-cdm+-required";
			}
			return  appName + " must be updated to use this version of " + appName + " Mobile. Please update your " + appName + " desktop software to the latest version.";

		case 9:
			return  "There was an SQL error. Please try and update your " + appName + " desktop software to the latest version, and try again.";
			
		case 10:
			return appName + " There was a databaseguid mismatch, please contact support.";
		case 11:
			return appName + " Either your provision code or your pin is invalid. Please provide valid credentials and try again";
			
		case 12:
			checkConnectionButton.setVisibility(View.INVISIBLE);
			getInfoButton.setVisibility(View.VISIBLE);
			if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile"))
			{
				helpURL = "http://kb.product-one.example/mobile-app-needs-update";
			}
			else
			{
				helpURL = "https://help.examplesoft.example/mobile/cdm+-mobile-requirements/update-to-cdm+-mobile-required";
			}
			
			return " You are using an invalid version of " + appName + ". Please update your " + appName + " to the latest version!";
			
		case 13:
			getInfoButton.setVisibility(View.INVISIBLE);
			checkConnectionButton.setVisibility(View.INVISIBLE);
			return "Either your provision or pin is invalid. Please verify that both your provision and pin are correct.";
		case 14:
			getInfoButton.setVisibility(View.INVISIBLE);
			checkConnectionButton.setVisibility(View.INVISIBLE);
			// The wording is chosen by package name, in the same way as the help pages.
			if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile"))
			{
				return "Unfortunately DonorWork Mobile stopped working. Please contact your service provider for help!";
			}
			else
			{
				return "Unfortunately CDM+ Mobile stopped working. Please contact your service provider for help!";
			}
		case 15:
			getInfoButton.setVisibility(View.INVISIBLE);
			checkConnectionButton.setVisibility(View.INVISIBLE);
            // BASE_URL is read from the "MyProvision" preferences. A missing key or an empty value
            // both give "", which is shown as "<blank>".
            SharedPreferences provisionFile = getApplicationContext().getSharedPreferences("MyProvision", 0);
            String baseURL = provisionFile.getString("BASE_URL","");

            if(baseURL.equals(""))
                return "There was a problem accessing the server at <blank>. Please contact support for assistance.";
            else
                return "There was a problem accessing the server at " + baseURL + ". Please contact support for assistance.";
		case 16:
			getInfoButton.setVisibility(View.VISIBLE);
			checkConnectionButton.setVisibility(View.INVISIBLE);
			if (((RalbenixApplication)getApplication()).getPackageName().equals("com.ralbenix.dwmobile"))
			{
				helpURL = "http://kb.product-one.example/mobile_needs_database_update";
			}
			else
			{
				helpURL = "http://kb.product-two.example/mobile_needs_database_update";
			}
			return "Accessing an archive database is not allowed.";
		case 17:
			getInfoButton.setVisibility(View.INVISIBLE);
			checkConnectionButton.setVisibility(View.INVISIBLE);
			return "There was a server error. Please restart the app and try again. If this persists please contact support for assistance.";

		// Every other code, including negative ones, returns "" and leaves the buttons unchanged.
		default:
			return "";
		}
	}
	
	/**
	 * Finishes only this activity.
	 */
	public void closeErrorActivity() {
		finish();
	}

}
