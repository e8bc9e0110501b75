/*
 * PIN login screen for one provision's session, with an optional biometric shortcut. onViewCreated
 * builds a twelve-key pin pad, the toolbar, the logo and the biometric button. Pressing Go, or
 * passing the biometric check, calls onGoClicked, which starts session.asyncLogin with this
 * fragment as the reply handler. On an OK reply, requestFinished starts the terms request and the
 * mobile-provision request together and uses firstPostLoginRequestFinished to wait for both. The
 * second success calls validateDeviceId. That method either marks the device unrecognized and has
 * the host reload its pages, or stores the device when none is on file and then calls login. login
 * opens the reminders screen or the launcher.
 */
package com.ralbenix.base.LoginScreen;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.About;
import com.ralbenix.base.Launcher;
import com.ralbenix.base.LauncherPhone;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoPhone;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.models.PinButton;
import com.ralbenix.base.models.PinGridAdapter;
import com.ralbenix.surancore.API.LogoAPI;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.SetDeviceInfoAPI;
import com.ralbenix.surancore.API.StoreDeviceInfoAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.TermsAPI;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * Displays and processes login functionality of CDM+
 * PIN based, with optional biometric login.
 */
public class LoginDetail extends Fragment implements RalbenixSession.SessionResponseHandler, LogoAPI.LoadLogoDelegate {
    private static final String ARG_PROVISION = "provision";
    /**
     * Looked up from the application by provision code in onCreate. onViewCreated reads it at
     * once, through isDemo and the toolbar title, so the fragment must be created with arguments.
     */
    private RalbenixSession session;

    ProgressBar pbSpinner; //Spinner that represents login process occurring
    ConstraintLayout layout; //Layout in which items are placed
    TextView invalidPinError; //Displays if pin is wrong
    TextView biometricLoginMessage; //Displays update to biometric layout
    ImageView logoView; //If user sets logo, it shows up here

    EditText etPinPassword; //Displays pin

    Button touchIDButton;
    private BiometricPrompt biometricPrompt;

    //Pin pad variables:
    String pinAttempt = ""; //pin number typed into pin pad
    /**
     * Each grid position maps to the same index in pinArray, and the click listener looks the
     * button up by that position.
     */
    GridView pinGrid; //Displays the pin pad
    /**
     * Keeps the order the keys were added: digits 1 to 9, then X, 0 and Go.
     */
    ArrayList<PinButton> pinArray = new ArrayList<>(); //pin buttons
    PinGridAdapter pinAdapter; //Holds buttons to be displayed in grid

    /**
     * Join flag for the two parallel requests. It is reset to false before they start. The first
     * success sets it and returns. The second success finds it true and calls validateDeviceId. A
     * failed request goes to handleLoginError and never sets the flag.
     */
    boolean firstPostLoginRequestFinished; //set once the first of the two post-login requests has succeeded

    Toolbar toolbar; //Contains information like the provision description

    public LoginDetail() {
        // Required empty public constructor
    }


    public static LoginDetail newInstance(String param1) {
        LoginDetail fragment = new LoginDetail();
        Bundle args = new Bundle();
        args.putString(ARG_PROVISION, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the session stays null. Creating the fragment through newInstance
        // avoids that.
        if (getArguments() == null) {
            return;
        }
        String provision;
        provision = getArguments().getString(ARG_PROVISION);
        session = ((RalbenixApplication) requireActivity().getApplication()).getSession(provision);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Find spinner, and hide it
        layout = view.findViewById(R.id.relative_layout);
        pbSpinner = view.findViewById(R.id.pbSpinner);
        pbSpinner.setVisibility(ProgressBar.GONE);

        invalidPinError = view.findViewById(R.id.tvPinError);
        biometricLoginMessage = view.findViewById(R.id.tvTouchLoginIndicator);

        //hide the biometric login message
        biometricLoginMessage.setVisibility(TextView.GONE);

        //Initialize all buttons to be displayed in grid as pin pad
        Bitmap imgProvision = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
        // pinArray belongs to the fragment instance and outlives its view. Clearing it first stops
        // a rebuilt view from doubling the pad to 24 keys.
        pinArray.clear();
        pinArray.add(new PinButton("1", "pin1", imgProvision));
        pinArray.add(new PinButton("2", "pin2", imgProvision));
        pinArray.add(new PinButton("3", "pin3", imgProvision));
        pinArray.add(new PinButton("4", "pin4", imgProvision));
        pinArray.add(new PinButton("5", "pin5", imgProvision));
        pinArray.add(new PinButton("6", "pin6", imgProvision));
        pinArray.add(new PinButton("7", "pin7", imgProvision));
        pinArray.add(new PinButton("8", "pin8", imgProvision));
        pinArray.add(new PinButton("9", "pin9", imgProvision));
        pinArray.add(new PinButton("X", "pinClear", imgProvision));
        pinArray.add(new PinButton("0", "pin0", imgProvision));
        pinArray.add(new PinButton("Go", "pinGo", imgProvision));

        //Set pin buttons, and pin field
        pinGrid = view.findViewById(R.id.gvPinPad);
        etPinPassword = view.findViewById(R.id.etPinPass);
        // Must run after etPinPassword is bound here and invalidPinError is bound above, since
        // clearPin writes to both.
        clearPin();

        //Display toolbar in provision mode
        toolbar = view.findViewById(R.id.app_bar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        //Set title to demo if demo mode
        if (session.isDemo()) {
            toolbar.setTitle("CDM+: DEMO");
        } else {
            // Takes the title from session.mobileProvisionAPI, so that API object must already be
            // set on the session when this view is built.
            toolbar.setTitle(session.mobileProvisionAPI.description);
        }

        //End toolbar

        //Display grid as pin pad
        pinAdapter = new PinGridAdapter(getContext(), R.layout.grid_pin_button_row, pinArray);
        pinGrid.setAdapter(pinAdapter);
        // Dispatches on the key's func value rather than its label. pinGo logs in, pinClear wipes
        // the entry, and any other key appends its title as a digit.
        pinGrid.setOnItemClickListener((parent, view1, position, id) -> {
            if (pinArray.get(position).getFunc().equals("pinGo")) {
                onGoClicked();
            } else if (pinArray.get(position).getFunc().equals("pinClear")) {
                clearPin();
            } else {
                addPinTap(pinArray.get(position).getTitle());
            }
        });

        touchIDButton = view.findViewById(R.id.touch_id_button);
        touchIDButton.setVisibility(Button.GONE);

        logoView = view.findViewById(R.id.cdm_logo);
        setupLogo(); //display logo if there's one in database
        // Runs last, because it sets touchIDButton and invalidPinError, which are bound above.
        enableBiometric();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            Intent myIntent = new Intent(getContext(), About.class);
            // Sends displayProvisioningCode under the "provision" extra key to the About screen.
            myIntent.putExtra("provision", session.displayProvisioningCode);
            startActivity(myIntent);
            return true;
        }

        // Returning false lets any other handler deal with menu items this fragment does not own.
        return false;
    }


    // Display login menu in the toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.login, menu);

    }

    /**
     * The biometric button stays hidden in three cases: a demo session, a session where isPinAPin
     * is false, or a device whose canAuthenticate does not report BIOMETRIC_SUCCESS. In the
     * isPinAPin case a hint tells the user to log in with the pin first. Otherwise a prompt is
     * built on the main-thread executor, so its callbacks can update views directly.
     */
    private void enableBiometric() {

        if (session.isDemo()) {
            touchIDButton.setVisibility(Button.GONE);
            return;
        }

        if (!session.isPinAPin()) {
            touchIDButton.setVisibility(Button.GONE);
            invalidPinError.setText("Use your pin to log in for the first time");
            invalidPinError.setVisibility(TextView.VISIBLE);
            return;
        }

        // Biometric login is only offered when the device can authenticate
        if (BiometricManager.from(requireContext()).canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS) {
            touchIDButton.setVisibility(Button.GONE);
            return;
        }
        touchIDButton.setVisibility(Button.VISIBLE);

        // Step 1
        // Create a new Executor.
        Executor newExecutor = ContextCompat.getMainExecutor(requireContext());

        // Step 2
        // Create a new BiometricPrompt instance.
        biometricPrompt = new BiometricPrompt(requireActivity(), newExecutor, new RalbenixBiometricPromptCallback());

        // Step 3
        // Set up the title, description and cancel button, and build the prompt.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Fingerprint authentication")
                .setDescription("Touch the fingerprint scanner to log in")
                .setNegativeButtonText("Cancel")
                .build();

        // Button click listener.
        touchIDButton.setOnClickListener(view -> {
            // Starts a new prompt each time the button is tapped. Results arrive in
            // RalbenixBiometricPromptCallback.
            biometricPrompt.authenticate(promptInfo);
        });
    }

    @Override
    public void onLoadLogo(Bitmap logo, RalbenixSession.ResponseType error) {
        // A failed load and a null bitmap both fall back to the built-in logo, so the logo view
        // never stays empty.
        if (logo == null || error != RalbenixSession.ResponseType.OK) {
            displayLogo(null);
        } else {
            displayLogo(logo);
        }
    }

    /**
     * Inner class, so its callbacks can reach the fragment's session, pinAttempt and views.
     */
    class RalbenixBiometricPromptCallback extends BiometricPrompt.AuthenticationCallback {
        // Failure handling
        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            Toast.makeText(requireContext().getApplicationContext(),
                    "Authentication error: " + errString, Toast.LENGTH_LONG)
                    .show();
        }

        // Success handling
        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // Biometrics only stand in for typing the pin. The pin saved in the session is sent as
            // the attempt, which is why enableBiometric needs isPinAPin first.
            pinAttempt = session.pin;
            onGoClicked();
        }

        // Failed handling
        @Override
        public void onAuthenticationFailed() {
            // A biometric that was read but not matched shows the same message as a wrong pin.
            super.onAuthenticationFailed();
            invalidPinError.setVisibility(TextView.VISIBLE);
            invalidPinError.setText(R.string.invalid_pin);
        }
    }




    //Starts an asynchronous login with the entered pin.
    private void onGoClicked() {
        pbSpinner.setVisibility(ProgressBar.VISIBLE);

        //set listeners, asynchronous synchronize call is made in a sequence of events after this method call
        session.loginResponseHandler = this;
        session.asyncLogin(pinAttempt);
    }

    //Clear pin field, and all stored pin attempts
    private void clearPin() {
        pinAttempt = "";
        etPinPassword.setText("");

        invalidPinError.setVisibility(TextView.GONE);
    }


    private void setupLogo() {
        // If the session already holds the logo, it is shown at once. Otherwise this fragment
        // registers as the delegate and onLoadLogo shows the logo later.
        if (session.databaseLogo != null) {
            displayLogo(session.databaseLogo);
            return;
        }
        // Otherwise wait for the logo to be loaded
        session.loadLogoDelegate = this;
    }


    private void displayLogo(Bitmap logo) {
        // The logo can arrive after the fragment has left its activity. getResources would then
        // throw, so the update is skipped.
        if (!isAdded()) return;

        if (logo != null) {
            logoView.setImageBitmap(logo);
        } else {
            Bitmap imgProvision = BitmapFactory.decodeResource(getResources(), R.drawable.cdm_logo_white);
            logoView.setImageBitmap(imgProvision);
        }
    }

    //Adds button tapped to pin string. Up to 4 digits are accepted, and each is displayed as a dot
    private void addPinTap(CharSequence text) {
        // Accepts at most four digits. For example, "12" plus a tap on 3 gives "123" and three
        // dots, and a fifth tap after four digits is ignored.
        if (pinAttempt.length() < 4) {
            pinAttempt += text;
            char[] circleDots = new char[pinAttempt.length()];
            Arrays.fill(circleDots, '\u2b24');
            String toShow = new String(circleDots);
            etPinPassword.setText(toShow); //The pin string to be shown is all dots

        }
    }


    @Override
    public void requestFinished(RalbenixSession.ResponseType error) {
        // The spinner shown by onGoClicked is hidden on every outcome before the reply is routed.
        pbSpinner.setVisibility(ProgressBar.GONE);
        // Plan errors get their own dialog instead of the generic error handling.
        if((error==RalbenixSession.ResponseType.NO_PLAN) || (error== RalbenixSession.ResponseType.INCORRECT_PLAN)){
            displayBadPlanMessage(error);
            pbSpinner.setVisibility(ProgressBar.GONE);
        } else if (error== RalbenixSession.ResponseType.BAD_PIN) {
            //Update display
            pbSpinner.setVisibility(ProgressBar.GONE);
            invalidPinError.setVisibility(TextView.VISIBLE);
            invalidPinError.setText(R.string.invalid_pin);
        } else {
            // Any error other than NO_PLAN, INCORRECT_PLAN or BAD_PIN reaches here, and every one
            // except OK goes to handleLoginError.
            if (error != RalbenixSession.ResponseType.OK) {
                handleLoginError(error);
            } else {
                //Fire terms and provision requests; the device is validated once both have succeeded
                firstPostLoginRequestFinished = false;

                ((RalbenixApplication)requireActivity().getApplication()).session = session;

                // One of the two requests joined by firstPostLoginRequestFinished. Either one may
                // finish first.
                session.termsAPI = new TermsAPI(session);
                session.termsAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
                    @Override
                    public void requestFinished(RalbenixSession.ResponseType error) {
                        if (error != RalbenixSession.ResponseType.OK) {
                            handleLoginError(error);
                            return;
                        }
                        if (!firstPostLoginRequestFinished) {
                            firstPostLoginRequestFinished = true;
                            //wait for the other request to finish
                            return;
                        }
                        validateDeviceId();
                    }
                };
                session.termsAPI.execute();

                // The second joined request. Its result also fills deviceUDID and
                // associatedFBToken, which validateDeviceId checks.
                session.mobileProvisionAPI = new MobileProvisionAPI(session);
                session.mobileProvisionAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
                    @Override
                    public void requestFinished(RalbenixSession.ResponseType error) {
                        if (error != RalbenixSession.ResponseType.OK) {
                            handleLoginError(error);
                            return;
                        }
                        if (!firstPostLoginRequestFinished) {
                            firstPostLoginRequestFinished = true;
                            //wait for the other request to finish
                            return;
                        }
                        validateDeviceId();
                    }
                };
                session.mobileProvisionAPI.execute();
            }
        }
    }

    /**
     * Saves the pin on the application and starts SetDeviceInfoAPI without waiting for its reply.
     * Demo sessions are not added to the application. The reminders screen takes priority over the
     * launcher when needsShowVisitation is set.
     */
    private void login() {
        RalbenixApplication app = (RalbenixApplication) requireActivity().getApplication();
        app.setPin(session.pin);
        new SetDeviceInfoAPI(session, requireActivity().getPackageName(), app.appVersion, app.appBuild).execute();
        if (!session.isDemo()) {
            ((RalbenixApplication)requireActivity().getApplication()).addSession(session);
        }

        if (((RalbenixApplication)requireActivity().getApplication()).needsShowVisitation) {
            showVisitation();
            return;
        }

        Boolean isTablet = ((RalbenixApplication)requireActivity().getApplication()).getTablet();
        // Picks the tablet or phone launcher from the application's tablet flag.
        Intent loginIntent = isTablet ? new Intent(getContext(), Launcher.class) : new Intent(getContext(), LauncherPhone.class);
        startActivity(loginIntent);
    }

    /**
     * Demo sessions skip the device check. A non-empty stored UDID must match both this device's
     * ID and its stored FB_TOKEN, or the device is rejected. An empty or null UDID means no device
     * is bound yet, so this one is stored and login continues. For example, stored "" leads to
     * StoreDeviceInfoAPI and then login.
     */
    private void validateDeviceId() {
        if (session.isDemo()) {
            login();
            return;
        }

        String dID = ((RalbenixApplication)requireActivity().getApplication()).getDeviceID();
        SharedPreferences prefs = requireActivity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE);
        String fbToken = prefs.getString("FB_TOKEN", "");

        if (session.mobileProvisionAPI.deviceUDID != null && !session.mobileProvisionAPI.deviceUDID.equals("")) {
            if (!session.mobileProvisionAPI.deviceUDID.equals(dID) || !session.mobileProvisionAPI.associatedFBToken.equals(fbToken) ) {
                // The session is re-added with this error before the host reloads its pages.
                // ErrorFragment reads this same field to choose its message.
                session.errorResponseType = RalbenixSession.ResponseType.DEVICE_NOT_RECOGNIZED;
                session.pin = "";

                try {
                    ((RalbenixApplication) requireActivity().getApplication()).addSession(session);
                    ((LoginPageDelegate) requireActivity()).reloadPages();
                } catch (ClassCastException e) {
                    ((RalbenixApplication) requireActivity().getApplication()).displayError(14);
                }
                // Returns early so a rejected device never reaches login.
                return;
            }
        }
        else{
            //no device associated yet, store this one
            StoreDeviceInfoAPI storeDeviceInfo = new StoreDeviceInfoAPI(session, session.mobileProvisionAPI.provisionID, dID, fbToken);
            // Started without waiting for a reply, so login below goes ahead at once.
            storeDeviceInfo.execute();
        }
        login();
    }

    private void showVisitation() {
        NotificationManager notificationManager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with ID 0 before the reminders screen opens.
        notificationManager.cancel(0);

        ((RalbenixApplication) requireActivity().getApplication()).needsShowVisitation = false;

        Intent resultIntent = new Intent(requireActivity().getApplication(), RemindersInfoPhone.class);
        resultIntent.putExtra("NEEDS_REMINDER", "YES");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(requireActivity().getApplication());
        // Adds RemindersInfoPhone's parent activities to the back stack, so pressing back from
        // reminders returns up the app instead of leaving it.
        stackBuilder.addParentStack(RemindersInfoPhone.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
            resultPendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }




    //Displays message that the plan is incorrect in some way
    private void displayBadPlanMessage(RalbenixSession.ResponseType error) {
        String title;
        String message;
        boolean wrongPlan = false;

        if (session.systemAPI.hasSystemPlan || (error == RalbenixSession.ResponseType.INCORRECT_PLAN)) {
            wrongPlan = true;
        }

        if (wrongPlan) title = "Plan does not include CDM+ Mobile.";
        else title = "CDM+ does not have a plan set up.";

        if (wrongPlan) message =  "Contact Sales at sales@vendor.example to upgrade.";
        else message = "Upgrade CDM+ to the latest version.";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom );
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", null);

        // Create and show the dialog.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //Handles request errors that happen in Login.
    private void handleLoginError(RalbenixSession.ResponseType error) {
        switch (error) {
            case OK:
                break;
            case NO_INTERNET:
                ((RalbenixApplication) requireActivity().getApplication()).displayError(1);
                break;
            default:
                ((BaseActivity)requireActivity()).displayProvisionError(error);
                break;
        }
    }

    /**
     * Host activities implement this so either login fragment can ask for the pages to be rebuilt.
     * When the cast fails, the callers show application error 14 instead.
     */
    public interface LoginPageDelegate {
        void reloadPages();
    }
}
