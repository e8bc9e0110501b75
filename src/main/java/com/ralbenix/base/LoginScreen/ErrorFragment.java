/*
 * Shows why a provision's session could not be used and offers ways to recover from it. The
 * provision code comes from newInstance, and onCreate uses it to look up the session from the
 * application. onViewCreated binds the views, sets the starting button visibility, and then lets
 * onError choose the message and buttons from session.errorResponseType. There are three recovery
 * paths. A typed transfer code goes enterTransferCode, then setTransferCode, then TransferAPI,
 * then onTransferProvision. A reset email goes sendResetEmail, then ResetEmailAPI, then
 * onSendResetEmail. Cancelling goes through cancelTransfer. The transfer and cancel paths rewrite
 * session.errorResponseType and can ask the host activity, through LoginDetail.LoginPageDelegate,
 * to reload its pages.
 */
package com.ralbenix.base.LoginScreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.R;
import com.ralbenix.surancore.API.ResetEmailAPI;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.API.TransferAPI;
import com.ralbenix.surancore.RalbenixApplication;

/**
 * ErrorFragment displays the error of a provision's session and offers ways to recover from it.
 *
 */
public class ErrorFragment extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes the provision code, and onCreate, which reads
     * it back.
     */
    private static final String ARG_PROVISION = "provision";
    private String provision;
    /**
     * Stays null when the fragment has no arguments. onViewCreated dereferences it straight away,
     * so the fragment must be built through newInstance.
     */
    public RalbenixSession session;

    TextView errorLabel;
    Button getInfoButton;
    Button manualTransferButton;
    Button transferProvisionButton;
    Button cancelTransferButton;
    Button checkNetworkButton;
    ProgressBar spinner;

    ResetEmailAPI resetEmailAPI;

    public ErrorFragment() {
        // Required empty public constructor
    }


    /**
     * param1 is the provision code whose session's error this fragment will show.
     */
    public static ErrorFragment newInstance(String param1) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROVISION, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            provision = getArguments().getString(ARG_PROVISION);
            // Resolved in onCreate, not onViewCreated, so the session is ready before any view
            // code reads its error state.
            session = ((RalbenixApplication) requireActivity().getApplication()).getSession(provision);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorLabel = view.findViewById(R.id.tvErrorMessage);
        getInfoButton = view.findViewById(R.id.bGetInfo);
        manualTransferButton = view.findViewById(R.id.bTransferCode);
        transferProvisionButton = view.findViewById(R.id.button_transfer_provision);
        cancelTransferButton = view.findViewById(R.id.cancel_transfer_button);
        checkNetworkButton = view.findViewById(R.id.bCheckConnection);
        spinner = view.findViewById(R.id.spinner_error);

        getInfoButton.setVisibility(View.INVISIBLE);
        manualTransferButton.setVisibility(View.INVISIBLE);
        manualTransferButton.setOnClickListener((v) -> {
            enterTransferCode();
        });

        cancelTransferButton.setVisibility(View.INVISIBLE);
        cancelTransferButton.setOnClickListener((v) -> {
            cancelTransfer();
        });


        checkNetworkButton.setVisibility(View.INVISIBLE);
        transferProvisionButton.setVisibility(View.INVISIBLE);
        transferProvisionButton.setOnClickListener((v) -> {
            sendResetEmail();
        });

        // This block sets the same views and listeners again, and the later settings win. As a
        // result, cancel starts visible and the other buttons start invisible until onError
        // reveals the ones its case needs.
        getInfoButton.setVisibility(View.INVISIBLE);
        manualTransferButton.setVisibility(View.INVISIBLE);
        manualTransferButton.setOnClickListener((v) -> {
            enterTransferCode();
        });

        cancelTransferButton.setVisibility(View.VISIBLE);
        cancelTransferButton.setOnClickListener((v) -> {
            cancelTransfer();
        });

        checkNetworkButton.setVisibility(View.INVISIBLE);

        transferProvisionButton.setVisibility(View.INVISIBLE);
        transferProvisionButton.setOnClickListener((v) -> {
            sendResetEmail();
        });

        // Must come after every findViewById above, because onError writes to errorLabel and the
        // buttons.
        onError(session.errorResponseType);
        // Replays the "Wrong Transfer Code" dialog. DEVICE_NOT_RECOGNIZED with false makes
        // showSuccess false in onTransferProvision. Clearing the flag afterwards means the warning
        // appears only once, not every time the view is rebuilt.
        if (session.wrongTransferCode) {
            onTransferProvision(RalbenixSession.ResponseType.DEVICE_NOT_RECOGNIZED, false);
            session.wrongTransferCode = false; //reset wrong transfer code after displaying warning
        }
    }

    /**
     * Picks the message and the extra buttons for the given error. The error must not be null,
     * because a switch on a null enum throws NullPointerException.
     */
    private void onError(RalbenixSession.ResponseType error) {

        switch (error) {
            case DEVICE_NOT_RECOGNIZED:
                errorLabel.setText("This device is not recognized. You will either need to transfer a provision code to it, or get a new provision.");
                manualTransferButton.setVisibility(Button.VISIBLE);
                transferProvisionButton.setVisibility(Button.VISIBLE);
                cancelTransferButton.setVisibility(View.VISIBLE);
                break;
            case MAINTENANCE_MODE:
                errorLabel.setText("Server is down for maintenance. Please come back later.");
                cancelTransferButton.setVisibility(View.VISIBLE);
                break;
            // No recovery button is revealed here, but cancel stays visible from the setup in
            // onViewCreated.
            case NOT_ENABLED:
                errorLabel.setText("This provision is disabled. Please enable it in administration.");
                break;
            default:
                errorLabel.setText("Something went wrong loading this provision.");
                cancelTransferButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The dialog's OK button sends the typed code to setTransferCode with surrounding spaces
     * trimmed. Empty input is still sent, as "".
     */
    public void enterTransferCode() {
        // create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("Enter Transfer Code");

        // add a small EditText
        final EditText input = new EditText(getContext());
        // Plain text input, so letters and digits are both accepted.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // add a button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // pass the entered code on for the transfer
                String code = input.getText().toString();
                setTransferCode(code.trim());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel the alert dialog
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        // AlertDialog creates its buttons only when shown, so getButton must be called after show
        // or it returns null.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
    }


    /**
     * Collects the device ID and the stored FB_TOKEN, which defaults to "" when absent, and sends
     * them with the code through TransferAPI. The spinner stays up until the handler reports back.
     */
    private void setTransferCode(String transferCode) {

        String dID = ((RalbenixApplication) requireActivity().getApplication()).getDeviceID();
        SharedPreferences prefs = requireActivity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE);
        String fbToken = prefs.getString("FB_TOKEN", "");

        final TransferAPI transferInfo = new TransferAPI(session, dID, transferCode, fbToken);
        spinner.setVisibility(View.VISIBLE);
        transferInfo.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType error) {
                spinner.setVisibility(View.INVISIBLE);
                // Boolean.TRUE.equals treats a null successfulTransfer as false. An OK reply that
                // never set the flag is therefore still shown as a wrong code.
                onTransferProvision(error, Boolean.TRUE.equals(transferInfo.successfulTransfer));
            }
        };

        transferInfo.execute();
    }

    /**
     * Asks the server to email this provision's transfer instructions. The reply's error value is
     * ignored, and onSendResetEmail decides what to show from whether resetEmailAPI.email was
     * filled in.
     */
    private void sendResetEmail() {
        SharedPreferences prefs;
        prefs = requireActivity().getSharedPreferences("MyProvision", Context.MODE_PRIVATE);
        resetEmailAPI = new ResetEmailAPI(session);
        resetEmailAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType error) {
                onSendResetEmail();
            }
        };
        resetEmailAPI.execute();
    }

    private void onSendResetEmail() {
        String title;
        String message;
        AlertDialog dialog;

        // Null and "" are both treated as no address on file. Either one leads to the
        // ask-your-admin message.
        if (resetEmailAPI.email != null && !resetEmailAPI.email.equals("")) {
            title = "Go to Email";
            message = "To transfer provision code to this device, open up the email sent to " + resetEmailAPI.email;
        } else {
            title = "No Email Found";
            message = "Please ask your system admin to add your preferred email to your provisioning code profile.";
        }

        // create the alert dialog with a title and message
        dialog = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).create();

        // show the alert dialog
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    /**
     * Clears a DEVICE_NOT_RECOGNIZED error before asking the host activity to reload its pages; other
     * errors stay, since their provision never loaded. If the host does not implement
     * LoginPageDelegate, application error 14 is displayed instead.
     */
    private void cancelTransfer() {
        if (session.errorResponseType == RalbenixSession.ResponseType.DEVICE_NOT_RECOGNIZED) {
            session.errorResponseType = RalbenixSession.ResponseType.OK;
        }
        try {
            ((LoginDetail.LoginPageDelegate) requireActivity()).reloadPages();
        } catch (ClassCastException e) {
            ((RalbenixApplication) requireActivity().getApplication()).displayError(14);
        }
    }


    /**
     * A transfer counts as a success only when error is OK and successfulTransfer is true. For
     * example, OK with false gives the wrong-code dialog. Either way session.errorResponseType is
     * rewritten: to OK on success, or to DEVICE_NOT_RECOGNIZED otherwise.
     */
    private void onTransferProvision(RalbenixSession.ResponseType error, final boolean successfulTransfer) {
        boolean showSuccess = ((error == RalbenixSession.ResponseType.OK) && successfulTransfer);

        String title;
        String message;
        AlertDialog dialog;

        if (showSuccess) {
            session.errorResponseType = RalbenixSession.ResponseType.OK;
            title = "Code Successfully Transferred";
            message = "The provision code is now associated with this device.";
        } else {
            session.errorResponseType = RalbenixSession.ResponseType.DEVICE_NOT_RECOGNIZED;
            title = "Wrong Transfer Code";
            message = "You will need to try again.";
        }

        // create the alert dialog with a title and message
        dialog = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pages are reloaded only after a success and only once OK is tapped, so
                        // the user reads the result before the screen changes. After a wrong code
                        // the user stays here to try again.
                        if (showSuccess) {
                            try {
                                ((LoginDetail.LoginPageDelegate) requireActivity()).reloadPages();
                            } catch (ClassCastException e) {
                                ((RalbenixApplication) requireActivity().getApplication()).displayError(14);
                            }
                        }
                    }
                }).create();

        // show the alert dialog
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }
}
