package com.ralbenix.base.LoginScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralbenix.base.R;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.SystemAPI;
import com.ralbenix.surancore.RalbenixApplication;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link ProvisionPopupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProvisionPopupFragment extends DialogFragment implements RalbenixSession.LoadSessionHandler {
    // the fragment initialization parameters
    private static final String ARG_FULLSCREEN = "fullscreen";
    private static final String ARG_PROVISION = "provision";
    boolean isFullscreen; // whether or not this is being displayed fullscreen (as opposed to as a popup)

    /**
     * Stays null when no arguments were passed; onViewCreated then leaves the entry field empty.
     */
    RalbenixSession session;

    // The scaling factor for fitting this dialog to the device width.
    public static final double POPUP_SCREEN_PERCENTAGE = 0.98;

    TextView errorText;
    EditText provisionEntry;
    Button saveButton;
    ProgressBar popupProgressBar;

    /**
     * Set when headquarters reports a database version below 11.0. onLastRequestFinished then
     * ignores that result, clears this flag and restores the Save button so the user can retry.
     */
    boolean databaseNeedsUpdate;

    /**
     * Creates a new instance of the ProvisionPopupFragment.
     *
     * @param isFullscreen Whether or not the fragment is being shown fullscreen instead of as a dialog.
     * @param provisionCode The provision code to pre-populate the text field.
     * @return A new instance of fragment ProvisionPopupFragment.
     */
    public static ProvisionPopupFragment newInstance(boolean isFullscreen, String provisionCode)
    {
        ProvisionPopupFragment fragment = new ProvisionPopupFragment();
        Bundle args = new Bundle();

        // Add the provision code to the arguments.
        args.putBoolean(ARG_FULLSCREEN, isFullscreen);
        args.putString(ARG_PROVISION, provisionCode);

        // Set the arguments to the fragment.
        fragment.setArguments(args);

        // Return the new instance of the fragment.
        return fragment;
    }

    /**
     * Fullscreen use turns off dialog mode so the fragment lays out inline, as it does when it is
     * a pager page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle passed arguments.
        isFullscreen = false;
        if (getArguments() != null) {
            // Set the class variables for the passed arguments.
            isFullscreen = getArguments().getBoolean(ARG_FULLSCREEN, false);
            String provisionCode = getArguments().getString(ARG_PROVISION);

            // Get the current session based on the passed provision code.
            session = ((RalbenixApplication)requireActivity().getApplication()).getSession(provisionCode);
        }

        // Show the dialog if this is not full screen.
        setShowsDialog(!isFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.popup_new_provision, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        errorText = view.findViewById(R.id.provision_error);
        provisionEntry = view.findViewById(R.id.edit_provision);
        popupProgressBar = view.findViewById(R.id.progress_bar_popup);
        saveButton = view.findViewById(R.id.save_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // Change the cancel button text to remove instead.
        if (isFullscreen)
        {
            cancelButton.setText("Remove");
        }

        // Return immediately if there is no session configured.
        if (session == null) {
            return;
        }

        // Set the text in the provision code entry field.
        provisionEntry.setText(session.displayProvisioningCode);

        // If there is an error, report it.
        if (session.errorResponseType != RalbenixSession.ResponseType.OK) {
            onLoadError(session.errorResponseType);
        }
    }

    /**
     * getDialog() is null in fullscreen use, so only dialogs are resized. On a 1080-pixel-wide
     * display the width becomes (int)(1080 * 0.98) = 1058, and the height wraps the content.
     */
    @Override
    public void onResume() {
        // If we are displaying fullscreen, no need to instantly resize.
        if (getDialog() == null)
        {
            super.onResume();
            return;
        }

        // Set the dialog window size.
        Window window = getDialog().getWindow();
        Point size = new Point();

        // Get the dimensions of the window.
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        window.setLayout((int) (size.x*POPUP_SCREEN_PERCENTAGE), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    /**
     * The session is always removed from the application first. A dialog then just closes, while a
     * pager page asks the host to rebuild its pages. A host that is not a LoginPageDelegate shows
     * error 14 instead.
     */
    private void onCancelClicked() {
        ((RalbenixApplication)requireActivity().getApplication()).removeSession(session);

        if (!isFullscreen) {
            dismiss();
        } else {
            try {
                ((LoginDetail.LoginPageDelegate) requireActivity()).reloadPages();
            }
            catch(ClassCastException e)
            {
                ((RalbenixApplication) requireActivity().getApplication()).displayError(14);
            }
        }
    }

    /**
     * Save is faded and its listener removed until a result arrives, so repeated taps cannot start
     * overlapping setups. displayProvisionError restores the button. The entered code is trimmed,
     * so surrounding spaces never reach the request.
     */
    private void onSaveClicked() {
        // Create the MyProvision preference reference.
        SharedPreferences myProvision = getContext().getSharedPreferences("MyProvision", Context.MODE_PRIVATE);

        // Make the progress bar visible.
        popupProgressBar.setVisibility(View.VISIBLE);

        // Fade the button and strip its action listener.
        saveButton.setAlpha(0.5f);
        saveButton.setOnClickListener(null);

        // Create a session with this provision code.
        RalbenixSession newSession = new RalbenixSession(
                provisionEntry.getText().toString().trim(),
                "",
                "",
                "",
                "");
        // The handler is attached before setup starts so that every callback reaches this
        // fragment.
        newSession.loadSessionHandler = this;
        newSession.setupSession(false, myProvision, getContext().getPackageName(), requireContext());
    }

    /**
     * Shows the message, hides the progress bar, and undoes the disabled state set in
     * onSaveClicked.
     */
    public void displayProvisionError(String text)
    {
        errorText.setText(text);
        errorText.setVisibility(View.VISIBLE);
        restoreSaveButton();
    }

    /**
     * Hides the progress bar and undoes the disabled state set in onSaveClicked.
     */
    private void restoreSaveButton()
    {
        popupProgressBar.setVisibility(View.INVISIBLE);

        // If the save button is disabled, re-enable it.
        saveButton.setAlpha(1.0f);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    /**
     * onViewCreated also calls this for a stored session's error, so the message appears as soon
     * as the page opens. UNSUPPORTED_VERSION goes to the application's error 12 and does not touch
     * the progress bar or the Save button.
     */
    @Override
    public void onLoadError(RalbenixSession.ResponseType responseType) {
        switch(responseType) {
            case CONNECTION_TIMEOUT:
                displayProvisionError("The Ferret request timed out. Please try again or contact support.");
                break;

            case BAD_PROVISION:
                displayProvisionError("This provision does not exist. It could have been deleted, or there could be a typo.");
                break;

            case NOT_ENABLED:
                displayProvisionError("This provision is disabled. Please enable it in administration.");
                break;

            case MAINTENANCE_MODE:
                displayProvisionError("This database is in maintenance mode. Please try again later, or contact support if this continues.");
                break;
                
            case UNSUPPORTED_VERSION:
                ((RalbenixApplication)getActivity().getApplication()).displayError(12);
                break;

            default:
                displayProvisionError("There was an unknown error.");
                break;
        }
    }

    @Override
    public void onLoadProvision(MobileProvisionAPI provision, RalbenixSession ralbenixSession) {

    }

    /**
     * A null version skips the check. A version below "11.0" shows error 8 and blocks the success
     * path in onLastRequestFinished.
     */
    @Override
    public void onLoadSystems(SystemAPI systems) {
        // Check for headquarters database version failure.
        if (systems.databaseVersion != null &&
            SystemAPI.compareVersionStrings(systems.databaseVersion, "11.0") < 0) {
            ((RalbenixApplication)getActivity().getApplication()).displayError(8);
            databaseNeedsUpdate = true;
        }
    }

    /**
     * Only an OK result is acted on here.
     */
    @Override
    public void onLastRequestFinished(RalbenixSession ralbenixSession, RalbenixSession.ResponseType errorResponseType) {
        // If the databases don't match, only restore the Save button.
        if (databaseNeedsUpdate)
        {
            databaseNeedsUpdate = false;
            restoreSaveButton();
            return;
        }

        // If there is not an error, progress.
        if (errorResponseType == RalbenixSession.ResponseType.OK) {
            // Add the session to the application sessions list.
            ((RalbenixApplication)getActivity().getApplication()).addSession(ralbenixSession);

            // Make the loaded provision the new primary and close out of the
            // dialog.
            ((RalbenixApplication)getActivity().getApplication()).session = ralbenixSession;
            dismiss();

            try {
                ((LoginDetail.LoginPageDelegate) getActivity()).reloadPages();

                // Dismissing and reloading pages can detach this fragment, and getContext()
                // returns null once detached.
                if(isAdded()) {
                    Toast.makeText(getContext(), "Provision " + ralbenixSession.displayProvisioningCode + " successfully loaded.", Toast.LENGTH_SHORT).show();
                }
            }
            catch(ClassCastException e)
            {
                ((RalbenixApplication) getActivity().getApplication()).displayError(14);
            }
        }
    }
}
