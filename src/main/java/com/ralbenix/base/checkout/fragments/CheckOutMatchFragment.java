/*
 * Loads the individual behind the first scanned code and decides whether check-out may go on.
 * onResume calls getCheckInIndividual, which starts a CheckOutIndividualAPI stored on
 * CheckOutActivity, with this fragment as its handler. requestFinished sorts the response into an
 * error, "not found", the visitor path or a photo request. readyIndividualStatus checks the
 * device's check-out groups, and checkInStatus checks the already-checked-out and manual-entry
 * rules. startMatchTimer then waits briefly before moving on to the mark screen or to a second
 * scan.
 */
package com.ralbenix.base.checkout.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralbenix.base.API.CheckOutIndividualAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.checkout.CheckOutActivity;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;

public class CheckOutMatchFragment extends Fragment implements RalbenixSession.SessionResponseHandler {

    TextView nameLabel;
    TextView messageLabel;
    View view;
    ImageView checkInPhoto;
    Button rescanBothButton;
    /**
     * Kept in a field so onDetach can cancel a pending countdown before timerFinished touches an
     * activity that is gone.
     */
    CountDownTimer matchTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_checkout_match, container, false);
        nameLabel = view.findViewById(R.id.tvName);
        messageLabel = view.findViewById(R.id.tvMessage);
        checkInPhoto = view.findViewById(R.id.imagePhoto);
        rescanBothButton = view.findViewById(R.id.buttonRescanBoth);
        rescanBothButton.setVisibility(View.INVISIBLE);
        rescanBothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutActivity) getActivity()).goToInitialScan();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        ((CheckOutActivity) getActivity()).layout = "CO_MATCH";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (((RalbenixApplication)getActivity().getApplication()).getConnectionInfo() != null) {
            fragmentSetup();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        if (matchTimer != null) {
            matchTimer.cancel();
        }
        super.onDetach();
    }

    public void fragmentSetup() {
        getCheckInIndividual();
    }

    public void getIndvPhoto() {
        String imagePath = ((RalbenixApplication) getActivity().getApplication()).getImageDir();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        if (new File(imagePath).listFiles() != null) {
            File[] arrFiles = new File(imagePath).listFiles();
            // Oldest cached image first, so it is the one removed
            Arrays.sort(arrFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });
            // Removes only the single oldest file before the individual's photo is requested.
            if (arrFiles.length > 0) {
                File deleteFile =  new File(imagePath + arrFiles[0].getName());
                deleteFile.delete();
            }
        }
        ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.getPhoto();
    }

    public void readyIndividualStatus() {
        if (((CheckOutActivity)getActivity()).checkOutIndvAPI != null) {
            nameLabel.setText(((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.name);
            Bitmap photoBitmap = ((CheckOutActivity) getActivity()).setPhoto(((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.photo);
            checkInPhoto.setImageBitmap(photoBitmap);
            // split(",") on an empty string yields one empty element, which the next check treats
            // as no group restriction.
            String[] groupIDs = ((RalbenixApplication) getActivity().getApplication()).getConnectionInfo().checkOutGroups.split(",");
            if (groupIDs.length == 1 && groupIDs[0].equals("")) {
                checkInStatus();
            } else {
                // A value made only of commas splits to zero elements and also allows check-out;
                // otherwise the individual's masterCodeID must appear, so groups "3,7" allow 7 but
                // block 5.
                if (groupIDs.length == 0 || Arrays.asList(groupIDs).contains("" + ((CheckOutActivity)getActivity()).checkOutIndvAPI.individual.masterCodeID)) {
                    checkInStatus();
                } else {
                    notAuthorizedToCheckOut();
                }
            }
        }
    }

    public void getCheckInIndividual() {
        // firstCode must parse as an int; a non-numeric code throws NumberFormatException before
        // the request starts.
        int indvBarcodeNum = Integer.parseInt(((CheckOutActivity) getActivity()).firstCode);
        ((CheckOutActivity) getActivity()).checkOutIndvAPI = new CheckOutIndividualAPI(new WeakReference<>(getContext()), ((RalbenixApplication) getActivity().getApplication()).session, indvBarcodeNum);
        ((CheckOutActivity) getActivity()).checkOutIndvAPI.sessionResponseHandler = this;
        ((CheckOutActivity) getActivity()).checkOutIndvAPI.execute();
    }

    public void checkInNotFound() {
        nameLabel.setText("Check-In Not Found");
        setRescanBoth();
    }

    private void setRescanBoth() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Back");
        rescanBothButton.setVisibility(View.VISIBLE);
    }

    public void startMatchTimer() {
        // Runs for 700 ms with ticks every 100 ms that do nothing; only onFinish has an effect.
        matchTimer = new CountDownTimer(700, 100) {
            public void onTick(long l) {
            }

            public void onFinish() {
                timerFinished();
            }
        }.start();
    }

    public void timerFinished() {
        if (((CheckOutActivity) getActivity()).checkOutIndvAPI != null) {
            // When the event does not require a matching second code, secondCode is copied from
            // firstCode so the equality test on the mark screen passes and the second scan is
            // skipped.
            if (!((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.matchCodes) {
                ((CheckOutActivity) getActivity()).secondCode = ((CheckOutActivity) getActivity()).firstCode;
                ((CheckOutActivity) getActivity()).goToMark();
            } else {
                ((CheckOutActivity) getActivity()).goToMatchScan();
            }
        }
    }

    public void checkInStatus() {
        if (((CheckOutActivity) getActivity()).checkOutIndvAPI != null) {
            if (((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.isCheckedOut) {
                nameLabel.setText(((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.name + " is already checked out");
                setRescanBoth();
            } else if (!((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.manualCheckOut && ((CheckOutActivity)getActivity()).manualBarcodeEntry) {
                nameLabel.setText("The event that " + ((CheckOutActivity) getActivity()).checkOutIndvAPI.individual.name + " is checked into does not allow manual check-out.");
                setRescanBoth();
            } else {
                startMatchTimer();
            }
        }
    }

    public void notAuthorizedToCheckOut() {
        nameLabel.setText("This device is not authorized to check-out from this event.");
        setRescanBoth();
    }

    @Override
    public void requestFinished(RalbenixSession.ResponseType inputResponseType) {
        // The response can arrive after the fragment has detached; without an activity there is
        // nothing to update.
        if (getActivity() == null)
            return;
        // Passes error code 13 to displayError when the session is not logged in.
        if (inputResponseType == RalbenixSession.ResponseType.NOT_LOGGED_IN) {
            ((RalbenixApplication) getActivity().getApplication()).displayError(13);
            return;
        }
        // BAD_SYNTAX is shown as "Check-In Not Found" rather than as a general error.
        if (inputResponseType == RalbenixSession.ResponseType.BAD_SYNTAX) {
            checkInNotFound();
            return;
        }
        if (inputResponseType != RalbenixSession.ResponseType.OK) {
            ((RalbenixApplication) getActivity().getApplication()).displayError(14);
            return;
        }
        // An OK response with no individual also means the code matched no check-in.
        if (((CheckOutActivity) getActivity()).checkOutIndvAPI != null && ((CheckOutActivity)getActivity()).checkOutIndvAPI.individual == null) {
            checkInNotFound();
            return;
        }
        // Visitors go straight to the status checks, while everyone else first has their photo
        // requested through getIndvPhoto.
        if (((CheckOutActivity) getActivity()).checkOutIndvAPI != null && ((CheckOutActivity)getActivity()).checkOutIndvAPI.individual.isVisitor) {
            readyIndividualStatus();
        }
        else {
            getIndvPhoto();
        }
    }
}
